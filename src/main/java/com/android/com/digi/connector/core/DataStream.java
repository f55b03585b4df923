package com.android.com.digi.connector.core;

/**
 * This class represents a Device Cloud data stream.
 *
 */
public class DataStream {

	// Variables.
	private String name;
	private String units;
	private String[] forwardTo;

	/**
	 * Class constructor. Creates an instance of {@code DataStream} with the
	 * provided stream name.
	 * 
	 * @param name The stream name. If {@code null}, an empty name is used.
	 */
	public DataStream(String name) {
		this(name, "", new String[0]);
	}

	/**
	 * Class constructor. Creates an instance of {@code DataStream} with the
	 * provided parameters.
	 * 
	 * @param name The stream name. If {@code null}, an empty name is used.
	 * @param units The unit of the stream. If {@code null}, empty units are used.
	 * @param forwardTo The streams to forward the stream samples to.
	 */
	public DataStream(String name, String units, String[] forwardTo) {
		// Null arguments become empty values here and in the setters, so the getters never return
		// null.
		this.name = name;
		if (name == null)
			this.name = "";
		this.units = units;
		if (units == null)
			this.units = "";
		// The caller's array is stored without copying, and getForwardTo returns that same array,
		// so changes made through either reference are shared.
		this.forwardTo = forwardTo;
		if (forwardTo == null)
			this.forwardTo = new String[0];
	}

	/**
	 * Returns the stream name.
	 * 
	 * @return The stream name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the stream units.
	 * 
	 * @return The stream units.
	 */
	public String getUnits() {
		return this.units;
	}

	/**
	 * Sets the stream units.
	 * 
	 * @param units The stream units. If {@code null}, empty units are used.
	 */
	public void setUnits(String units) {
		this.units = units;
		if (units == null)
			this.units = "";
	}

	/**
	 * Returns the list of streams to forward samples to.
	 * 
	 * @return The list of streams to forward samples to.
	 */
	public String[] getForwardTo() {
		return this.forwardTo;
	}

	/**
	 * Sets the list of streams to forward samples to.
	 * 
	 * @param forwardTo The list of streams to forward samples to.
	 */
	public void setForwardTo(String[] forwardTo) {
		// A null list becomes an empty array so callers can iterate without a null check.
		this.forwardTo = forwardTo;
		if (forwardTo == null)
			this.forwardTo = new String[0];
	}

}
