/*
 * Static helpers shared across screens: login prompts that reach MainActivity through its main
 * handler, length and equality checks on input fields, date formatting, reading contacts, lookups
 * over GlobalParams.groups, path trimming, verification-code requests, recursive file deletion and
 * keyboard height. The class keeps no state of its own. The group lookups read GlobalParams.groups
 * directly, so that list must be filled before they run.
 */
package cn.elnebex.lebronjiang.mivavex.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonMethods {
	/**
	 * context must be an Activity whose application is MainApplication, because the positive
	 * button casts to both. Choosing to log in starts MainActivity with a slide animation and then
	 * asks the main handler to show login; the negative button only closes the prompt.
	 */
	public static void promptLogin(Context context){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录" + "\n" + "马上登录，开启您的品将之旅");
		dialog.setNegativeButton("稍等片刻", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context,MainActivity.class);
				Activity activity = ((Activity)context);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
				MainApplication app = (MainApplication) activity.getApplication();
				app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_SHOW_LOGIN);
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Same prompt as promptLogin, except it does not start MainActivity; it only sends
	 * MAIN_SHOW_LOGIN to the main handler.
	 */
	public static void promptLoginAtMain(Context context){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录" + "\n" + "马上登录，开启您的品将之旅");
		dialog.setNegativeButton("稍等片刻", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Activity activity = ((Activity)context);
				MainApplication app = (MainApplication) activity.getApplication();
				app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_SHOW_LOGIN);
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Shows no prompt: it starts MainActivity straight away and posts MAIN_FORGET_PWD to the main
	 * handler, with the same Activity and MainApplication casts.
	 */
	public static void promptForgetPwd(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		Activity activity = ((Activity)context);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
		MainApplication app = (MainApplication) activity.getApplication();
		app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_FORGET_PWD);
	}

	/**
	 * Checks only the length: any 11 characters pass, so "12345678901" passes and "1234567890"
	 * fails.
	 */
	public static boolean phoneIsCompliance(EditText phone) {
		String phone_str = phone.getText().toString();
		if(phone_str.length() != 11) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Accepts 6 to 20 characters inclusive; 5 or 21 characters fail.
	 */
	public static boolean pwdIsCompliance(EditText pwd) {
		int pass_len = pwd.getText().toString().length();
		if(pass_len<6 || pass_len>20) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Exact, case-sensitive comparison of the two texts, so two empty fields count as the same.
	 */
	public static boolean pwdsAreSame(EditText pwd1, EditText pwd2) {
		if(!pwd1.getText().toString().equals(pwd2.getText().toString())) {
			return false;
		}else {
			return true;
		}
	}

	public static Dialog getLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context,R.style.LoadingDialog);
		// With cancelable off, neither the back key nor a touch outside closes the dialog, so the
		// caller must dismiss it itself.
		loadingDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading, null);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
	
	/**
	 * Returns the time from date + " " + time until now as "days,hours,minutes,seconds"; for
	 * example, 90061 seconds ago gives "1,1,1,1". The joined text must match yyyy-MM-dd HH:mm:ss.
	 * If parsing fails, the stack trace is printed and null is returned.
	 */
	public static String timeToAgo(String date, String time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String date0 = null;
		try {
			long now = System.currentTimeMillis();
			long past = df.parse(date + " " + time).getTime();

			// Whole seconds, truncated; a moment in the future gives negative fields.
			long between = (now - past) / 1000;

			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long minute = between % 3600 / 60;
			long second = between % 60;

			date0 = String.format("%d,%d,%d,%d", day, hour, minute, second);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date0;
	}
	
	public static String getCurrentDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		return df.format(new Date(System.currentTimeMillis()));
	}
	
	public static String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		return df.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 获取手机通讯录中的联系人和电话号码
	 *
	 * @param context
	 * @return
	 */
	public static Map<String, String> getContactsNameAndPhone(Context context) {
		// Maps each phone number to a display name, so a number seen twice keeps the last name
		// read. Rows with an empty number are skipped.
		Map<String, String> res = new HashMap<String, String>();
		// Columns are read by index, so this order fixes the name at 0 and the number at 1.
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.DATA1
		};
		Cursor phoneCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (phoneCursor != null && phoneCursor.getCount() > 0) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor
						.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor
						.getString(0);
				res.put(phoneNumber, contactName);
			}
			phoneCursor.close();
		}
		//Sim卡
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		// This second source only adds numbers not already found, so names from the first query
		// win. If this query returns null, the first results are returned as they are.
		Cursor cursor = cr.query(uri, null, null, null, null);
		if(cursor==null){
			return res;
		}
		while(cursor.moveToNext()){
			String phoneNumber = cursor.getString(1);
			if(TextUtils.isEmpty(phoneNumber))
				continue;
			String contactName = cursor.getString(0);
			if(!res.containsKey(phoneNumber))
				res.put(phoneNumber, contactName);
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Linear scan that returns the first match, or null if no group has the id. groups must not be
	 * null or the loop throws.
	 */
	public static String groupId2Name(int groupId) {
		for(RelationGroupBean bean: GlobalParams.groups) {
			if(bean.getGroupid() == groupId) {
				return bean.getGroupname();
			}
		}
		return null;
	}
	
	public static int groupName2Id(String groupName) {
		for(RelationGroupBean bean: GlobalParams.groups) {
			if(bean.getGroupname().equals(groupName)){
				return bean.getGroupid();
			}
		}
		// -1 means no group has that name.
		return -1;
	}
	
	/**
	 * Like groupName2Id, but returns the whole bean, or null if nothing matches.
	 */
	public static RelationGroupBean getGroupByName(String groupName) {
		for(RelationGroupBean bean: GlobalParams.groups) {
			if(bean.getGroupname().equals(groupName)) {
				return bean;
			}
		}
		return null;
	}
	
	// 截取 "upload/" 之后的相对路径
	public static String getRelativePath(String absolutePath) {
		String rel_path = null;
		// Returns null for null, blank text, the text "null", or any 4-character input. Otherwise
		// it returns everything after the first "upload/"; for example, "/srv/upload/a/b.jpg"
		// gives "a/b.jpg".
		if(absolutePath!= null && absolutePath.trim().length() != 0 && !"null".equals(absolutePath) && absolutePath.length() != 4) {
			LogUtils.e("nulllllllllllllllllllllllllllllllll"+absolutePath.length());
			rel_path = absolutePath.substring(absolutePath.indexOf("upload/") +
					"upload/".length(), absolutePath.length());
		}
		
		return rel_path;
	}
	
	/**
	 * Sends the phone number in a JSON body to the slash-form getcode path. The callback is null,
	 * so the response is not handled here.
	 */
	public static void getCode(String phone, boolean firstRegister) {
		LogUtils.e("12424213213313...........");
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget/base/getcode.do");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phonenum", phone);
		jsonObject.put("invitecode", "a1s2d3f4");
		interaction.setData(jsonObject.toString());
		interaction.sendGetRequest(null);
	}
	
	/**
	 * Sends the phone number as a request parameter to the dotted getcode method, again with no
	 * callback.
	 */
	public static void getCode(String phone) {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.getcode");
		interaction.setrequstData("phonenum",phone );
		interaction.sendGetRequest(null);
	}
	
	/**
	 * Deletes depth first, removing children before their directory because only an empty
	 * directory can be deleted. A null from listFiles is treated like an empty directory. Failed
	 * deletes are ignored, and a path that is neither a file nor a directory is left alone.
	 */
	public static void deleteFileOrDir(File file) {
	    if (file.isFile()) {
	        file.delete();
	    }
	    else if (file.isDirectory()) {
	        File[] childFiles = file.listFiles();  // 遍历目录下所有的文件
	        if (childFiles == null || childFiles.length == 0) {
	            file.delete();
	            return;
	        }
	        for (File childFile : childFiles) {
	        	deleteFileOrDir(childFile); 
	        }
	        file.delete();
	    }
	}
	
	/**
	 * Replaces the contents of des with those of src. A null src leaves des unchanged, while a
	 * null des throws.
	 */
	public static void copyList(List src, List des) {
		if(src != null){
			des.clear();
			des.addAll(src);
		}
	}
	
	// 获取键盘高度
	public static int getKeyboardHeight(View view) {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		// View height minus the height of the visible frame; for example, a 1920-pixel view with a
		// visible frame from 0 to 1200 gives 720.
		return view.getHeight() - (r.bottom - r.top);
	}
	
}
