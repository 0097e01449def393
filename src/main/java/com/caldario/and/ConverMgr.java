/*
 * Bridges script-side requests to Android UI and crash reporting. outputLog normalizes an error
 * report, logs it as JSON and forwards it to Bugly, tagged with the current uid and role id. The
 * dialog and toast helpers use the Activity held by ActManager and call back through
 * ConverListener.onPick. setExceptionReporter only stores the reporter it is given.
 */
package com.caldario.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.library.Bugly;
import com.caldario.u3d.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ConverMgr {
    private static IExceptionReporter exceptionReporter;
    public static void outputLog(String type, String className, String message, String stackTrace, String quitProgram) {
        try {
            // 默认值处理
            String typeName = type;
            // Null or empty fields get placeholders, so the logged JSON and the Bugly payload
            // always carry every key.
            if (TextUtils.isEmpty(typeName)) typeName = "UnknownType";
            if (TextUtils.isEmpty(className)) className = "UnknownName";
            if (TextUtils.isEmpty(message)) message = "UnknownReason";
            if (TextUtils.isEmpty(stackTrace)) stackTrace = "NoStackTrace";
            if (TextUtils.isEmpty(quitProgram)) quitProgram = "false";
            String program = "U3D";

            // 构造extraInfo
            Map<String, String> extraInfo = new HashMap<>();
            // extraInfo is nested in the logged JSON and is also sent to Bugly as extra data.
            extraInfo.put("name", className);
            // Wall-clock time of this call in milliseconds.
            extraInfo.put("timestamp", String.valueOf(System.currentTimeMillis()));
            extraInfo.put("source", program);

            // 打印完整的上报信息
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("type", typeName);
            errorInfo.put("reason", message);
            errorInfo.put("stackTrace", stackTrace);
            errorInfo.put("quitProgram", quitProgram);
            errorInfo.put("extraInfo", extraInfo);
            Log.d("ConverMgr-And-LuaError", errorInfo.toString());

            // 上报Bugly
            String uid = User.getUid();
            String roleId = User.getRoleid();
            Log.d("ConverMgr-And-roleId", uid + "," + roleId);
            // The title string is built from the raw type argument and embeds uid and roleId, so
            // each report can be matched to a player.
            Bugly.postException(Thread.currentThread(), 4, "Lua类型：" + type + " uid:" + uid + " roleId:" + roleId, message, stackTrace, extraInfo);
        } catch (Exception e) {
            // Any failure, including one from User or Bugly, is only logged and never reaches the
            // caller.
            Log.e("ConverMgr-PostException", "Lua outputLog report 错误: " + e.getMessage());
        }
    }

    public static void setExceptionReporter(IExceptionReporter reporter) {
        exceptionReporter = reporter;
    }

    /**
     * Shows a two-button dialog on the current Activity; each button calls only its own listener's
     * onPick, and either button closes the dialog. It does not switch threads, so callers must
     * already be on the UI thread.
     */
    public static void showConfirm(String title, String message, String okLabel, final ConverListener okListener, String cancelLabel, final ConverListener cancelListener) {
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                okListener.onPick();
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelListener.onPick();
            }
        };

        Activity activity = ActManager.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okLabel, ok);
        builder.setNegativeButton(cancelLabel, cancel);
        builder.create().show();
    }
    public static void showMessage(final String message) {
        Activity activity = ActManager.getActivity();
        // Toasts must be created on the UI thread, so the call is posted there and may run after
        // this method returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ActManager.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Single-button variant of showConfirm, with the same UI-thread rule and the dialog closing
     * after onPick.
     */
    public static void showMessage(String title, String message, String label, final ConverListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onPick();
            }
        };

        Activity activity = ActManager.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(label, click);
        builder.create().show();
    }
}
