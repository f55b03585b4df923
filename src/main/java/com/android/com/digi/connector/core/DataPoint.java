package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.system.Location;
import com.android.com.digi.connector.core.utils.Base64Utils;
import com.android.com.digi.connector.core.utils.DateUtils;
import com.android.com.digi.connector.core.utils.StringUtils;

/**
 * {@code DataPoint} objects represent the values assumed by a data point at an instant of time.
 * 
 * 
 */
public class DataPoint {

	/**
	 * Quality parameter value intended to indicate the quality of the data 
	 * point is not used.
	 */
	public static Integer QUALITY_UNUSED = null;
	
	/**
	 * Description parameter value intended to indicate description of the 
	 * data point is not used.
	 */
	public static String DESCRIPTION_UNUSED = null;
	
	/**
	 * Location parameter value intended to indicate the location associated 
	 * to the data point is not used.
	 */
	public static Location LOCATION_UNUSED = null;
	
	/**
	 * Timestamp parameter value intended to indicate the moment the value is 
	 * taken will be the one used in Device Cloud.
	 */
	public static String USE_DEFAULT_TIMEOUT = null;

	/**
	 * Integer value type identifier.
	 */
	public static final int TYPE_INTEGER = 0x00;

	/**
	 * Long value type identifier.
	 */
	public static final int TYPE_LONG = 0x01;

	/**
	 * Float value type identifier.
	 */
	public static final int TYPE_FLOAT = 0x02;

	/**
	 * Double value type identifier.
	 */
	public static final int TYPE_DOUBLE = 0x03;

	/**
	 * String value type identifier.
	 */
	public static final int TYPE_STRING = 0x04;

	/**
	 * Byte array value type identifier.
	 */
	public static final int TYPE_BINARY = 0x05;

	/* Integer type value as String. */
	static final String INTEGER_STRING = "INTEGER";
	
	/* Long type value as String. */
	static final String LONG_STRING = "LONG";

	/* Float type value as String. */
	static final String FLOAT_STRING = "FLOAT";

	/* Double type value as String. */
	static final String DOUBLE_STRING = "DOUBLE";
	
	/* String type value as String. */
	static final String STRING_STRING = "STRING";
	
	/* Binary type value as String. */
	static final String BINARY_STRING = "BINARY";
	
	/* Unknown type value as String. */
	static final String UNKNOWN_STRING = "UNKNOWN";
	
	private String data;

	private Integer quality = QUALITY_UNUSED;

	private int type;

	private String timestamp = USE_DEFAULT_TIMEOUT;

	private Location location = LOCATION_UNUSED;
	
	private String description = DESCRIPTION_UNUSED;

	private DataStream stream;
	
	/**
	 * Shared by every DataPoint in the process. Changing it affects only points created or
	 * re-stamped afterwards; existing timestamps stay as they are.
	 */
	private static boolean _useSystemTime = true;

	/**
	 * Data point constructor.
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public DataPoint(int data, DataStream stream) {
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		// Numbers are stored as their decimal text, e.g. 42 becomes "42" and 1.5f becomes "1.5".
		// The type code is kept separately and written as the TYPE column.
		this.data = data + "";
		this.stream = stream;
		this.type = TYPE_INTEGER;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(int data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		// this(...) has already stamped the system time, and this branch decides again from the
		// argument. An explicit timestamp wins. Null with system time on gets a fresh stamp. Null
		// with system time off stays null, so the CSV column is left empty and the server sets the
		// time.
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time unless {@code DataPoint.useSystemTime(false)}
     * has been called before. Otherwise, it (and the rest of the optional fields not specified
     * here) will be set by the Device Cloud server.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public DataPoint(long data, DataStream stream) {
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		this.data = data + "";
		this.stream = stream;
		this.type = TYPE_LONG;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(long data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;

	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time unless {@code DataPoint.useSystemTime(false)}
     * has been called before. Otherwise, it (and the rest of the optional fields not specified
     * here) will be set by the Device Cloud server.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public DataPoint(float data, DataStream stream) {
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		this.data = data + "";
		this.stream = stream;
		this.type = TYPE_FLOAT;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(float data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;

	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time unless {@code DataPoint.useSystemTime(false)}
     * has been called before. Otherwise, it (and the rest of the optional fields not specified
     * here) will be set by the Device Cloud server.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public DataPoint(double data, DataStream stream) {
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		this.data = data + "";
		this.stream = stream;
		this.type = TYPE_DOUBLE;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(double data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;

	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time unless {@code DataPoint.useSystemTime(false)}
     * has been called before. Otherwise, it (and the rest of the optional fields not specified
     * here) will be set by the Device Cloud server.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public DataPoint(String data, DataStream stream) {
		if (data == null)
			throw new IllegalArgumentException("Data cannot be null");
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		// Duplicate existing quotations to escape them for CSV data.
		this.data = StringUtils.replace(data, "\"", "\"\"");
		this.stream = stream;
		this.type = TYPE_STRING;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(String data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
	}
	
	/**
	 * Data point constructor.
     *
     * <p>The timestamp will be set to the system time unless {@code DataPoint.useSystemTime(false)}
     * has been called before. Otherwise, it (and the rest of the optional fields not specified
     * here) will be set by the Device Cloud server.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream
	 */
	public DataPoint(byte[] data, DataStream stream) {
		if (data == null)
			throw new IllegalArgumentException("Data cannot be null");
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");

		// Binary values are stored as Base64 text so they fit in a quoted CSV field; every three
		// input bytes become four characters.
		this.data = Base64Utils.encodeBytes(data, false);
		this.stream = stream;
		this.type = TYPE_BINARY;
		if (_useSystemTime) this.timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Data point constructor.
	 * 
	 * <p>The timestamp will be set to the system time if the passed value is {@code null}
	 * and the system time is in use.</p>
	 * 
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 * @param description The datapoint description.
	 * @param timestamp The datapoint timestamp.
	 * @param quality The datapoint quality.
	 * @param location The datapoint location.
	 */
	public DataPoint(byte[] data, DataStream stream, String description, String timestamp, Integer quality, Location location) {
		this(data, stream);
		this.description = description;
		
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
	}
	

	/**
	 * Returns the data of this {@code DataPoint}.
	 * 
	 * @return The {@code DataPoint} data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Returns the {@code DataStream} to which this {@code DataPoint} belongs.
	 * 
	 * @return The {@code DataPoint}'s stream.
	 */
	public DataStream getDataStream() {
		return stream;
	}

	/**
	 * Returns the type of this {@code DataPoint}.
	 * 
	 * @return The {@code DataPoint} type.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the type name of this {@code DataPoint} as String.
	 * 
	 * @return The {@code DataPoint} name type as String.
	 */
	public String getTypeName() {
		switch (type) {
		case TYPE_INTEGER:
			return INTEGER_STRING;
		case TYPE_LONG:
			return LONG_STRING;
		case TYPE_FLOAT:
			return FLOAT_STRING;
		case TYPE_DOUBLE:
			return DOUBLE_STRING;
		case TYPE_STRING:
			return STRING_STRING;
		case TYPE_BINARY:
			return BINARY_STRING;
		default:
			return UNKNOWN_STRING;
		}
	}

	/**
	 * Returns the timestamp of this {@code DataPoint}.
	 * 
	 * @return The datapoint timestamp.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the description of this {@code DataPoint}.
	 * 
	 * @return The {@code DataPoint} description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the quality of this {@code DataPoint}.
	 * 
	 * @return The {@code DataPoint} quality.
	 */
	public Integer getQuality() {
		return quality;
	}

	/**
	 * Returns the location of this {@code DataPoint}.
	 * 
	 * @return The {@code DataPoint} location.
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * Sets the timestamp of this {@code DataPoint}.
	 * 
	 * @param timestamp The timestamp.
	 */
	public void setTimestamp(String timestamp) {
		// Same rule as the constructors: null means the default, which is the current system time
		// when it is in use and otherwise no timestamp.
		if (timestamp == USE_DEFAULT_TIMEOUT && _useSystemTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
	}

	/**
	 * Sets the description of this {@code DataPoint}.
	 * 
	 * @param description The description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the quality of this {@code DataPoint}.
	 * 
	 * @param quality The quality.
	 */
	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	/**
	 * Sets the location of this {@code DataPoint}.
	 * 
	 * @param location The location.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * Returns a String that represents this {@code DataPoint} in CSV format.
	 * 
	 * @param complete Whether to include the units and forward-to fields of the stream.
	 * 
	 * @return A String that represents this {@code DataPoint} in CSV format.
	 */
	public String toCSVFormat(boolean complete) {
		
		// Columns in order: data, timestamp, quality, description, location, type, then the
		// optional units, forward-to and stream name. An empty optional column still gets its
		// comma so later columns keep their positions.
		StringBuilder sb = new StringBuilder();
		// DATA
		sb.append("\"").append(getData()).append("\"");
		sb.append(",");
		
		// TIMESTAMP - optional
		if (getTimestamp() != USE_DEFAULT_TIMEOUT) {
			sb.append("\"").append(getTimestamp()).append("\"");
		}
		sb.append(",");
		
		// QUALITY - optional
		if (getQuality() != QUALITY_UNUSED) {
			// Quality is written as an unquoted number.
			sb.append(getQuality());
		}
		sb.append(",");
		
		// DESCRIPTION - optional
		if (getDescription() != DESCRIPTION_UNUSED && getDescription().length() > 0) {
			// An empty description is treated the same as an absent one. Quotes are doubled, as in
			// the data.
			sb.append("\"").append(StringUtils.replace(getDescription(), "\"", "\"\"")).append("\"");
		}
		sb.append(",");
		
		// LOCATION - optional
		if (getLocation() != LOCATION_UNUSED) {
			// Location is written in its toString form inside quotes.
			sb.append("\"").append(getLocation().toString()).append("\"");
		}
		sb.append(",");
		
		// TYPE - mandatory
		sb.append(getTypeName());
		
		if (getDataStream() != null) {
			// UNITS - optional
			String units = getDataStream().getUnits();
			// FORWARDTOS - optional
			String[] forwardTo = getDataStream().getForwardTo();
			// DATASTREAMS - optional
			String name = getDataStream().getName();
			
			// Units and name count only when non-empty; forward-to counts only when it has at
			// least one entry.
			boolean unitsDefined = units != null && units.length() > 0;
			boolean forwardToDefined = forwardTo != null && forwardTo.length > 0;
			boolean nameDefined = name != null && name.length() > 0;
			
			// The trailing columns are written only up to the last defined one. With value 5,
			// stream "temp" and no timestamp, quality, description or location: complete with
			// units "C" and no forward-to gives "5",,,,,INTEGER,"C",,"temp"; not complete gives
			// "5",,,,,INTEGER,,,"temp"; no name and no units gives "5",,,,,INTEGER.
			if ((complete && unitsDefined) || (complete && forwardToDefined) || nameDefined)
				sb.append(",");
			
			if (complete && unitsDefined) {
				sb.append("\"").append(units).append("\"");
			}
			
			if ((complete && forwardToDefined) || nameDefined)
				sb.append(",");
			if (complete && forwardToDefined) {
				// All forward-to targets share one quoted field, joined by commas: {"a","b"}
				// becomes "a,b".
				String forwardToString = "\"";
				for (int i = 0; i < forwardTo.length; i ++) {
					if (i != 0)
						forwardToString += ",";
					forwardToString += forwardTo[i];
				}
				sb.append(forwardToString);
				sb.append("\"");
			}
			if (nameDefined) {
				sb.append(",");
				sb.append("\"").append(getDataStream().getName()).append("\"");
			}
		}
		
		return sb.toString();

	}
	
	/**
	 * Sets whether the system time should be used when setting the timestamp for new {@code DataPoints}.
	 * 
	 * @param useSystemTime {@code true} to use the system time as the timestamp of new
	 * data points, {@code false} otherwise. If set to {@code false}, timestamps will only be
	 * determined by the time the value is taken in the Device Cloud server. Defaults to {@code true}.
	 */
	public static void useSystemTime(boolean useSystemTime) {
		// Process-wide switch. After false, new points and null timestamps stay unset and the
		// server assigns the time.
		_useSystemTime = useSystemTime;
	}
}
