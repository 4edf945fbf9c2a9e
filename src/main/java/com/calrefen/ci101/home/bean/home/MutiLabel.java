/*
 * Label group whose type is LABEL (1) or LINE (2), holding its labels and a shop type.
 */
package com.calrefen.ci101.home.bean.home;

import java.util.List;

public class MutiLabel {

    public static final int LABEL = 1;
    public static final int LINE = 2;

  public int type;
  public List<Label> label;
  public String shoptype;

}
