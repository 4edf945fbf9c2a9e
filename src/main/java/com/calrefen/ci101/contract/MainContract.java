/*
 * Declares the view and presenter contract for one screen: the view accepts banner text with its
 * link and a dated ArrayList of Inroad items, while the presenter exposes four no-argument calls.
 */
package com.calrefen.ci101.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.bean.Inroad;

import java.util.ArrayList;

public class MainContract {
    public interface View extends BaseView {
        void setTopWindow(String str_adtxt,String str_adlink);
        void setInroad(String date,ArrayList<Inroad> list_inroad);
    }
    public interface Presenter extends IBasePresenter{
        void getADD();
        void getInroad();
        void getMessage();
        void destroy();
    }
}
