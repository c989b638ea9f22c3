package com.lanrinix;

/**
 * Receives which alert button, OK or Cancel, was pressed.
 */
public interface DialogCallback {
	abstract void onAlertOK();
	abstract void onAlertCancel();
}
