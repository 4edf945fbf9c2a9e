/*
 * Describes an update offered by the server. hasUpdate is true only when UpdateStatus is nonzero
 * and VersionCode exceeds the installed version code; for example, 12 against an installed 11
 * gives true and equal codes give false. The flag helpers treat 1 as on, and UpdateStatus 2 as a
 * forced update.
 */
package com.calrefen.ci101.bean;

import android.content.Context;

import com.xuexiang.xupdate.utils.UpdateUtils;

public class CustomUpdate {

	public int Code;
	public String Msg;
	public int VersionCode;
	public String VersionName;
	public String ModifyContent;
	public int IsSilent;
	public String ApkMd5;
	public int AutoInstall;
	public String DownloadUrl;
	public int ApkSize;
	public int UpdateStatus; //0 none ;1 update optinal; 2 update force;

	public boolean hasUpdate(Context context) {
		if(UpdateStatus==0)return false;
		return VersionCode > UpdateUtils.getVersionCode(context);
	}

	public boolean IsSilent() {
		return IsSilent == 1;
	}

	public boolean Force() {
		return UpdateStatus == 2;
	}

	public boolean AutoInstall() {
		return AutoInstall == 1;
	}
}
