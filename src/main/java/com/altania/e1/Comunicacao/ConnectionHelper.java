/*
 * Opens an ActivityDevice bound to an Activity and records it as coupled connection type 6, then
 * writes bytes to it through sendRawData. open must succeed before read, which returns -4 while no
 * device is held.
 */
package com.altania.e1.Comunicacao;

import android.app.Activity;

import internal.ActivityDevice;

public final class ConnectionHelper {

    private ActivityDevice device = null;

    private void setDevice(ActivityDevice value) {
        device = value;
    }

    /**
     * The checks run in order: a device already held gives -6 and another coupled type set gives
     * -172. If the device fails to open, the field is cleared and -173 is returned, so open can be
     * called again; success returns 0.
     */
    int open(final Activity activity) {

        if (getDevice() != null)
            return -6;

        if (ConnectionManager.getCoupledConnectionType() != 0)
            return -172;

        setDevice(new ActivityDevice(activity, new ActivityDevice.ActivityListener() {
            @Override
            public void onEvent() {
                device.release();
            }
        }));

        // 0 = sucesso
        // 1 = erro
        int returnCode;

        if (getDevice().open(activity.getApplicationContext())) {
            getDevice().start();
            returnCode = 0;
        } else {
            returnCode = 1;
        }

        if (returnCode == 0) {
            // Sucesso
            ConnectionManager.setCoupledConnectionType(6);
            ConnectionManager.setConnectionType(ConnectionManager.getCoupledConnectionType());
        } else {
            setDevice(null);
            returnCode = -173;
        }

        return returnCode;
    }

    int read(byte[] data) {

        // Se não tiver bytes passa valor de errro
        int length = (data == null) ? 0 : data.length;

        if (getDevice() == null)
            return -4;

        if (data == null)
            return -175;

        getDevice().sendRawData(data);
        // The count is the array's length, not a value from sendRawData; an empty array gives
        // -176.
        return (length > 0) ? length : -176;
    }

    public ActivityDevice getDevice() {
        return device;
    }
}
