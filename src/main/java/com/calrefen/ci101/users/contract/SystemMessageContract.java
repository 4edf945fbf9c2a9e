/*
 * Pairs a presenter that loads user messages by token and page, and system messages by page size,
 * with an empty view.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class SystemMessageContract {
    public interface Presenter extends IBasePresenter {
        void getUser(String token, int page);
        void getSystem(String pagesize);
    }
    public interface View extends BaseView {
    }
}
