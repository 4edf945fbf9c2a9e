/*
 * Pairs a message presenter with its view: presenter calls fetch, send, delete and update
 * messages, and the view receives results as whole lists, one added item, a clear-all, or a
 * removal by list position.
 */
package com.calrefen.ci101.users.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;

import java.util.List;

public class MessageContract {
    public interface Presenter extends IBasePresenter {
        void getMessage();
        void getMessage(long userId);
        void sendMessage(String userId,MessageList messageList);
        /**
         * Takes both the user id and a list position, matching View.delMessage(int), which removes
         * by position only.
         */
        void delMessage(long userId,int position);
        void delAllMessage();
        void updateMessage(MessageList messageList);
    }
    public interface View extends BaseView {
        void setMessage(List<MessageList> mesList);
        void setUserMessage(List<MessageListItem> mesList);
        void addMessage(MessageListItem mes);
        void delMessage(int position);
        void delAllMessage();
    }
}
