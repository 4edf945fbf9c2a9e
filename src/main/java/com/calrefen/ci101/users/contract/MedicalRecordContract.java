/*
 * Pairs a presenter with its view for a record list: the presenter fetches by token and type
 * string, adds a list of URL strings, and deletes by id, while the view adds nothing to BaseView.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

import java.util.ArrayList;

public class MedicalRecordContract {
    public interface Presenter extends IBasePresenter {
        void get(String token,String typePt);
        void add(String token,ArrayList<String> urlList);
        void del(String cid);

        void get2(String token, String typePt);

        void add2(String token,ArrayList<String> urlList);
    }
    public interface View extends BaseView {

    }
}
