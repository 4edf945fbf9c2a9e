/*
 * Event payload posted through EventBus: MessageType carries an EventConstant code, and the
 * constructors fill a flag, an object or both; code and object2 are set only by writing the fields
 * directly.
 */
package com.calrefen.ci101.util;

public class EventMessage {
      public   EventMessage(){}
    public  EventMessage(int MessageType, boolean aBoolean){
        this.MessageType  =MessageType;
        this.aBoolean=aBoolean;
    }
    public  EventMessage(int MessageType, Object object){
        this.MessageType  =MessageType;
        this.object=object;
    }
    public  EventMessage(int MessageType, boolean b,Object object){
        this.MessageType  =MessageType;
        this.aBoolean=b;
        this.object=object;
    }




    public   String code;
    public  int MessageType ;
    public  boolean aBoolean;
    public  Object object;
    public  Object object2;

}
