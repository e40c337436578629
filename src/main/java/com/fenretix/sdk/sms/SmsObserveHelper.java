package com.fenretix.sdk.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.provider.BaseColumns;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.utils.PLogUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserveHelper implements OnSmsObserveListener {

    public final Context context;
    public final OnSmsObserveListener listener;
    public String lastResult = "";
    public SmsReceiver receiver;

    public SmsObserveHelper(Context context, OnSmsObserveListener listener) {
        this.context = context;
        this.listener = listener;
        if (!WbxSdkConstants.GlobalConfig.isDisableSensitivePermissions()) {
            receiver = new SmsReceiver(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
        }
    }

    public void dispose() {
        if (!WbxSdkConstants.GlobalConfig.isDisableSensitivePermissions()) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                PLogUtil.w(e.getMessage());
            }
        }
    }


    @Override
    public void onSmsResult(CharSequence code) {
        dispose();
        if (!lastResult.equals(code.toString())) {
            listener.onSmsResult(code);
        }
    }

    public interface SMS extends BaseColumns {

        Uri CONTENT_URI = Uri.parse("content://sms");
        String TYPE = "type";
        String ADDRESS = "address";
        String BODY = "body";
        String DATE = "date";
        String THREAD_ID = "thread_id";
        String PERSON_ID = "person";
        String PROTOCOL = "protocol";
        String READ = "read";

        String FILTER = "!imichat";

        int MESSAGE_TYPE_ALL = 0;
        int MESSAGE_TYPE_INBOX = 1;
        int MESSAGE_TYPE_SENT = 2;
        int MESSAGE_TYPE_DRAFT = 3;
        int MESSAGE_TYPE_OUTBOX = 4;
        int MESSAGE_TYPE_FAILED = 5;
        int MESSAGE_TYPE_QUEUED = 6;

        int PROTOCOL_SMS = 0;
        int PROTOCOL_MMS = 1;
    }

    public static final class SmsObserver extends ContentObserver {
        public static final String TAG = "SMSObserver";
        public static final String[] projection = {
                SMS._ID,
                SMS.TYPE,
                SMS.ADDRESS,
                SMS.BODY,
                SMS.DATE,
                SMS.THREAD_ID,
                SMS.READ,
                SMS.PROTOCOL,
        };

        public static int lastId;

        public final OnSmsObserveListener listener;
        public final ContentResolver resolver;

        public SmsObserver(ContentResolver resolver, Handler smsHandler, OnSmsObserveListener listener) {
            super(smsHandler);
            this.resolver = resolver;
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            long timeToSub = System.currentTimeMillis() - 10 * 60 * 1000;
            String where = String.format(Locale.CHINA, "_id > %s and type = %s",
                    lastId, SMS.MESSAGE_TYPE_INBOX);
            Cursor cursor = null;
            super.onChange(selfChange);
            if (listener == null) return;
            try {
                String smsBody = null;
                cursor = resolver.query(SMS.CONTENT_URI,
                        projection,
                        String.format(Locale.CHINA, "_id > %s and type = %s", lastId, SMS.MESSAGE_TYPE_INBOX, timeToSub),
                        null,
                        "date desc");
                if (null != cursor) {
                    int limit = 0;
                    boolean breakSign = false;
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        int protocol = cursor.getInt(7);
                        smsBody = cursor.getString(3);
                        //过滤以FILTER开头的内部短信，命中后在下一条短信处结束扫描
                        if (breakSign) {
                            lastId = id;
                            break;
                        } else {
                            if (protocol == SMS.PROTOCOL_SMS &&
                                    smsBody != null && smsBody.startsWith(SMS.FILTER)) {
                                breakSign = true;
                            } else {
                                if (id > lastId) lastId = id;
                            }
                        }
                        //最多检查约10条短信
                        if (limit > 10) break;
                        limit++;
                    }
                    if (!TextUtils.isEmpty(smsBody)) {
                        String result = matcherBody(smsBody);
                        if (!TextUtils.isEmpty(result)) {
                            listener.onSmsResult(result);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

        }
    }

    public static final class SmsReceiver extends BroadcastReceiver {
        public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        public final OnSmsObserveListener listener;

        public SmsReceiver(OnSmsObserveListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || listener == null) return;
            if (!ACTION.equalsIgnoreCase(intent.getAction())) return;
            BaseBundle bundle;
            if ((bundle = intent.getExtras()) == null) return;
            Object[] messages = (Object[]) bundle.get("pdus");
            for (Object msg : messages) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) msg);
                String result = matcherBody(message.getDisplayMessageBody());
                if (!TextUtils.isEmpty(result)) {
                    listener.onSmsResult(result);
                    return;
                }
            }
        }
    }

    public static String matcherBody(String body) {
        String pattern = "(?<![0-9])([0-9]{6})(?![0-9])";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(body);
        if (m.find()) {
            return m.group();
        }
        return "";
    }
}
