/*
 * Plain holder for one partner contract record; StateActivity fills its public fields with Gson
 * from the server reply and reads most of them to build its screen.
 */
package com.calrefen.ci101.partner;

public class Contract {
    public long id;
    public String name;
    public String phone;
    public String idnum;
    public String addr;
    public String reson;
    public String caddr;
    public String address;

    public String naddr;
    public String paddr;
    public String raddr;
    public String fl1;
    public String fl2;
    public String agentArea;
    public String state;
    public String pcaddr;
}
