/*
 * Sends note requests as callback-style POSTs: add, list and delete each take a caller-built
 * string map and a MyObserver, pass a path without BASEURL, and return nothing, so results reach
 * the caller only through the observer.
 */
package com.calrefen.ci101.users.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class NoteRemote {
    public void addNote(Map<String,String> map,MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/journal/addJournal",map,observer);
    }
    public void getNotes(Map<String,String> map,MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/journal/findList",map,observer);
    }
    public void delNotes(Map<String,String> map,MyObserver observer){
        HttpClientUtils.getInstance().doPost
                ("ylb/fstore/journal/dele",map,observer);
    }

}
