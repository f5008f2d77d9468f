/*
 * Batch device operations. toString gives the wire value sent as the operation field, e.g.
 * "resynchronize_data".
 */
package com.telteno.mobile.backend.fsio.devices;

public enum DeviceOperation {
	
	RESYNCHRONIZE_DATA("resynchronize_data");
	
	private String operation;
	
	DeviceOperation(String operation) {
		this.operation = operation;
	}
	
	@Override
	public final String toString() {
		return operation;
	}
}
