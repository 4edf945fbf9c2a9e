/*
 * Declares the label-editing contract. The presenter loads labels for a user id and saves an
 * edited EditLabel list. The view gets the loaded list, a success callback carrying both string
 * and Label forms, or a failure signal.
 */
package com.calrefen.ci101.home.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.EditLabel;
import com.calrefen.ci101.home.bean.home.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelContract {
    public interface View extends BaseView{
        void getLabels(List<EditLabel> labels);
        void setLabelsSucc(String[] labels, ArrayList<Label> resultLabels);
        void setLabelFail();
    }

    public interface Presenter extends IBasePresenter {
        void getLabels(long FUserId);
        void setLabels(ArrayList<EditLabel> resultLabels);
    }
}
