package com.dorbetor.intecom.vtc.interfaces;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;

/**
 * Receives the answer of a VtcConnection request on the main thread.
 */
public interface RequestListener {
    void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData);

    void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg, String info,
                            String reponseFullData);
}
