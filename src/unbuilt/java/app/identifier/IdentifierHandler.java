/*
 * A Handler whose behavior is fixed by the mode given at construction. Modes 1 and 4 answer
 * message code 11, reading "type" and "appid" from the message data, fetch an identifier string,
 * store it in static fields and then notify a static lock object so a thread waiting on it can
 * read the stored value. Mode 1 queries a content provider itself, while mode 4 takes the string
 * from e7.a_2.k.a and reports it through e7.a_2.f. Every other mode falls through to Handler's
 * default handling.
 */
package app.identifier;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class IdentifierHandler extends Handler {
    /**
     * Chosen once per instance; only 1 and 4 have handling in handleMessage.
     */
    public final int mode;

    public IdentifierHandler(Looper looper, int i) {
        super(looper);

        this.mode = i;

        switch (i) {

            default: {
                Looper.getMainLooper();
                break;
            }
        }
    }

    /**
     * Handler.dispatchMessage consults this callback first, and when it returns true handleMessage
     * is not called for that message.
     */
    public IdentifierHandler(Looper looper, Callback callback, int i) {
        super(looper, callback);

        this.mode = i;
    }

    public IdentifierHandler(Looper looper, int i, boolean z) {
        super(looper);

        this.mode = i;
    }

    @Override
    public void handleMessage(Message message) {
        switch (mode) {
            case 1: {
                // Other message codes only log, and the lock is not notified for them.
                if (message.what == 11) {
                    int type = message.getData().getInt("type");
                    String appid = message.getData().getString("appid");
                    I0.b_2 k = Q2.a_2.k_2;
                    k.getClass();
                    Uri uri;
                    // Types 0, 1, 2 and 4 map to provider paths, and the VAID and AAID paths
                    // append appid. Type 3 and any unknown type leave uri null, and nothing is queried.
                    switch (type) {
                        case 0:
                            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                            break;
                        case 1:
                            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" + appid);
                            break;
                        case 2:
                            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" + appid);
                            break;
                        case 3:
                        default:
                            uri = null;
                            break;
                        case 4:
                            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAIDSTATUS");
                            break;
                    }
                    String tag;
                    // No query runs for a null uri, which leads to the null-cursor log below.
                    Cursor query = uri == null ? null : k.a.getContentResolver().query(uri, null, null, null, null);
                    if (query != null) {
                        // Only the "value" column of the first row is read; an empty cursor yields
                        // null, and the cursor is closed before the result is stored.
                        if (query.moveToNext()) {
                            tag = query.getString(query.getColumnIndex("value"));
                        } else {
                            tag = null;
                        }
                        query.close();
                    } else {
                        Log.d("VMS_IDLG_SDK_DB", "return cursor is null,return");
                        tag = null;
                    }
                    // The value is stored before notify, so a thread woken on Q2.a_2.e reads the
                    // new result, which may be null.
                    Q2.a_2.h = tag;
                    Object obj = Q2.a_2.e;
                    // Object.notify requires holding the object's monitor, hence the synchronized
                    // block; it wakes one waiting thread.
                    synchronized (obj) {
                        obj.notify();
                    }
                } else {
                    Log.e("VMS_IDLG_SDK_Client", "message type valid");
                }
                break;
            }

            case 4: {
                if (message.what == 11) {
                    int type = message.getData().getInt("type");
                    String appid = message.getData().getString("appid");
                    try {
                        String tag = e7.a_2.k.a(type, appid);
                        // Type 0 stores and reports with code 8 even when the value is null. Types
                        // 1 and 2 keep the previous value on null but still report the stored one
                        // with codes 9 and 10. Types 3 and 5 only log a failure, and any other
                        // type does nothing beyond the notify.
                        switch (type) {
                            case 0:
                                e7.a_2.g = tag;
                                e7.a_2.f(8, tag);
                                break;
                            case 1:
                                if (tag != null) {
                                    e7.a_2.h = tag;
                                } else {
                                    Log.e("VMS_SDK_Client", "get vaid failed");
                                }
                                e7.a_2.f(9, e7.a_2.h);
                                break;
                            case 2:
                                if (tag != null) {
                                    e7.a_2.i = tag;
                                } else {
                                    Log.e("VMS_SDK_Client", "get aaid failed");
                                }
                                e7.a_2.f(10, e7.a_2.i);
                                break;
                            case 3:
                                if (tag == null) {
                                    Log.e("VMS_SDK_Client", "get udid failed");
                                    break;
                                }
                                break;
                            case 5:
                                if (tag == null) {
                                    Log.e("VMS_SDK_Client", "get guid failed");
                                    break;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("VMS_SDK_Client", "readException:" + e.toString());
                    }
                    Object obj = e7.a_2.a;
                    synchronized (obj) {
                        obj.notify();
                    }
                } else {
                    Log.e("VMS_SDK_Client", "message type valid");
                }
                break;
            }

            default: {
                super.handleMessage(message);
                break;
            }
        }
    }
}
