/*
 * Delivers events posted to a Handler on the main looper to an IQDCallback, so every callback runs
 * on the main thread whichever thread sent the Message. arg1 picks the event kind, and arg2, obj
 * and the data Bundle carry its payload, with a meaning that differs per branch. The checks form
 * one if-else chain with the arg1 tests first. A message keyed by what (10 or 0x5a4) is therefore
 * handled only when its arg1 matches none of the arg1 branches before it.
 */
package com.garrevo.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.core.IQDCallback;
import com.garrevo.core.org.IMUmItem;
import com.selrivex.devkit.util.TLog;

import java.util.List;

public class MainHandler extends Handler {

	/**
	 * Set once in the constructor and never null-checked here, so a null callback fails on the
	 * first delivered message.
	 */
	private IQDCallback m_QDCallback;

	public MainHandler(IQDCallback QDCallback) {
		super(Looper.getMainLooper());
		this.m_QDCallback = QDCallback;
	}

	@Override
	public void handleMessage(Message objectMsg) {
		TLog.d("handleMessage","MyQD Rec Cmd is "+objectMsg.arg1);
		if (objectMsg.arg1 == 1) {
			m_QDCallback.OnQDRecMsg((IMMsg) objectMsg.obj);
		} else if (objectMsg.arg1 == 8) {
			m_QDCallback.OnQDOfflineMsg((List<IMMsg>) objectMsg.obj);
		} else if (objectMsg.arg1 == 2) {
			m_QDCallback.OnQDError(objectMsg.arg2, (String) objectMsg.obj);
		} else if (objectMsg.arg1 == 3) {
			m_QDCallback.OnQDChangeUserStatus((String) objectMsg.obj,
					objectMsg.arg2);

		} else if (objectMsg.arg1 == 4) {
			// Connect event with error code 0, passing obj through as the extra text.
			m_QDCallback.OnQDConnect(objectMsg.arg2, 0, (String) objectMsg.obj);

		} else if (objectMsg.arg1 == 5) {
			String extmsg = "";
			if(objectMsg.obj != null){
				// obj has the form "errcode:extmsg"
				String msg = (String) objectMsg.obj;
				// obj must hold a decimal code before the first colon: "12:timeout" gives pos 2,
				// errcode 12 and extmsg "timeout", while "12:" leaves extmsg empty because the
				// colon is the last character.
				int pos = msg.indexOf(":");
				int errcode = Integer.parseInt(msg.substring(0, pos));
				if (pos < msg.length() - 1) {
					extmsg = msg.substring(pos + 1);
				}
				m_QDCallback.OnQDConnect(objectMsg.arg2, errcode, extmsg);

			}else{
				// With no obj there is no parsed code, so arg2 serves as both the status and the
				// error code.
				m_QDCallback.OnQDConnect(objectMsg.arg2, objectMsg.arg2, "");
			}
		} else if (objectMsg.arg1 == 6) {
			String memlist = "";
			// A member list missing from the Bundle's "data" entry is passed on as whatever
			// getString returns, not as the empty default.
			Bundle info_bundle = objectMsg.getData();
			if (info_bundle != null) {
				memlist = info_bundle.getString("data");
			}
			m_QDCallback.OnQDItemMemberLoaded(objectMsg.arg2,
					(String) objectMsg.obj, memlist);

		}
		 else if (objectMsg.what == 10) {
            int pItemType = 0;
            String pItemID = "";
            Bundle bundle = objectMsg.getData();
            pItemType = bundle.getInt("pItemType");
            pItemID = bundle.getString("pItemID");
            @SuppressWarnings("unchecked")
            List<IMUmItem> pUserList = (List<IMUmItem>) objectMsg.obj;
            m_QDCallback.OnLimmCallback(pItemType, pItemID, pUserList, null);
        }
		else if (objectMsg.arg1 == 7) {
			m_QDCallback.OnQDRecCmd((IMCmd) objectMsg.obj);
		} else if (objectMsg.arg1 == 11) {
			// arg1 values 11, 12 and 13 map to fixed connect codes 15, 16 and 17 with no payload.
			m_QDCallback.OnQDConnect(15, 0, "");
		}
			else if (objectMsg.arg1 == 12) {
			m_QDCallback.OnQDConnect(16, 0, "");
		}
		else if (objectMsg.arg1 == 13) {
			m_QDCallback.OnQDConnect(17, 0, "");
		}
		else if (objectMsg.arg1 == 16) {
			// arg1 values 16, 14, 18 and 20 map to connect codes 18, 20, 22 and 24, and obj must
			// be non-null because its toString() becomes the extra text.
			m_QDCallback.OnQDConnect(18, 0,  objectMsg.obj.toString());
		}else if (objectMsg.arg1 == 14) {
			m_QDCallback.OnQDConnect(20, 0,  objectMsg.obj.toString());
		}else if (objectMsg.arg1 == 18) {
			m_QDCallback.OnQDConnect(22, 0,  objectMsg.obj.toString());
		}else if (objectMsg.arg1 == 20) {
			m_QDCallback.OnQDConnect(24, 0,  objectMsg.obj.toString());
		}
		else if (objectMsg.what == 0x5a4) {
			int pItemType = 0;
			String pItemID = "";
			Bundle bundle = objectMsg.getData();
			pItemType = bundle.getInt("pItemType");
			pItemID = bundle.getString("pItemID");
			@SuppressWarnings("unchecked")
			List<IMUmItem> pUserList = (List<IMUmItem>) objectMsg.obj;
			m_QDCallback.OnLimmCallbackNew(pItemType, pItemID, pUserList, null);
		}
	}
}
