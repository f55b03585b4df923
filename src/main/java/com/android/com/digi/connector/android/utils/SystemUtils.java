package com.android.com.digi.connector.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;

import com.android.com.digi.connector.android.DefaultAndroidConnectorLogger;
import com.android.com.digi.connector.core.network.ImeiNumber;
import com.android.com.digi.connector.core.network.MacAddress;
import com.android.com.digi.connector.core.system.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

/**
 * Class SystemUtils. Provides methods to operate with the underlying OS.
 *
 */
public class SystemUtils {

	// Constants.
	private static final String DEVICE_ID_FILE = "deviceId.txt";
	private static final String DATA_STORAGE = "/data/data/connector/";

	private static final String GET_PROP_COMMAND = "getprop ";
	private static final String EMULATOR_IDENTIFIER = "sdk";

	private static final String CPU_FOLDER = "/sys/devices/system/cpu/";
	private static final String CPU_PREFIX_NAME = "cpu";
	private static final String CPU_STATE_NAME = "online";
	/**
	 * Pattern.matches needs the whole name to match, so "cpu0" and "cpu12" are counted but
	 * "cpufreq" and "cpuidle" are not.
	 */
	private static final String CPU_PATTERN = CPU_PREFIX_NAME + "[0-9]+";
	private static final String VALUE_ON = "1";
	private static final String VALUE_OFF = "0";
	private static final String CPU_USAGE_FILE = "/proc/stat";

	/**
	 * Baseline from the previous successful getCPUUsage call. On the first call both are zero, so
	 * that call reports the average since boot.
	 */
	static private long lastTotal = 0;
	static private long lastIdle = 0;


	/**
	 * Gets the device id. If a device id was previously stored it is read from 
	 * the stored file; otherwise it is generated from the primary mac address or, 
	 * if there is none, from the IMEI of the device.
	 * 
	 * @param context The application context.
	 * 
	 * @return The device id.
	 */
	public static String getDeviceIDfromNetworkInterface(Context context) {
		String id = "";
		// A stored id always wins, so the id stays the same even if the MAC or IMEI later changes.
		if (SystemUtils.isDeviceIDStored(context)) {
			id = SystemUtils.getStoredDeviceID(context);
		} else {
			id = SystemUtils.generateDeviceID(context);
		}
		return id;
	}

	/**
	 * Obtains the IMEI.
	 * 
	 * @param context The application context to get the Telephony service.
	 * 
	 * @return IMEI.
	 */
	private static String getImeiID(Context context) {
		ImeiNumber imeiNumber = NetworkUtils.getImei(context);
		return imeiNumber != null ? imeiNumber.getDeviceIDString() : null;
	}

	/**
	 * Obtains the hardware name of the device.
	 * 
	 * @return The name of the device.
	 */
	public static String getHardwareName() {
		return Build.PRODUCT;
	}

	/**
	 * Generates the device id.
	 * @param context The application context.
	 * 
	 * @return The the device id.
	 */
	private static String generateDeviceID(Context context) {
		String id = null;

		// The MAC is preferred; the IMEI is used only when no primary MAC is found, and the result
		// can still be null.
		MacAddress mac = NetworkUtils.getPrimaryMac(context);
		if (mac != null) {
			// Take the primary mac address.
			id = mac.getDeviceIDString();
		} else {
			// If there is no primary mac address, then identify the android device by its imei. 
			id = SystemUtils.getImeiID(context);
		}

		// Store the device ID generated in a file for next uses.
		SystemUtils.storeDeviceId(id, context);

		return id;
	}

	/**
	 * Stores the device id generated in a file.
	 * 
	 * @param deviceID Device id generated in the application.
	 * @param context The application context to get the permission to create the file.
	 */
	private static void storeDeviceId(String deviceID, Context context) {
		// A null id is never stored, so every later call tries to generate it again.
		if (deviceID == null) {
			return;
		}
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			fOut = context.openFileOutput(DEVICE_ID_FILE, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut); 
			osw.write(deviceID);
			// Closing the writer also closes fOut; the finally block closes both again.
			osw.close();
		} catch (Exception e) {
			// If there was an exception it can be caused because the aplication has not the required permission for the given context.
			// A backup file is created in the aplication root directory.
			File dataDir = new File(DATA_STORAGE);
			// The backup goes to a fixed absolute path, outside the context's private storage.
			if (!dataDir.exists()) {
				dataDir.mkdirs();
			}
			File deviceIDFile = new File(dataDir, DEVICE_ID_FILE);
			try {
				// Text written here stays in the writer's buffer until it is closed in the finally
				// block.
				fOut = new FileOutputStream(deviceIDFile);
				osw = new OutputStreamWriter(fOut);
				osw.write(deviceID);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Returns true if the device id has been previously stored. False otherwise.
	 * 
	 * @param context The application context.
	 * 
	 * @return True if the device id has been previously stored. False otherwise.
	 */
	private static boolean isDeviceIDStored(Context context) {
		FileInputStream file = null;
		try {
			file = context.openFileInput(DEVICE_ID_FILE);
			// openFileInput throws when the file is missing rather than returning null, so
			// reaching this line means the private file exists.
			return file != null;
		} catch (Exception e) {
			// If the file could not be opened, check the backup file in the aplication root directory.
			File dataDir = new File(DATA_STORAGE);
			File deviceIDFile = new File(dataDir, DEVICE_ID_FILE);
			// Reached only when the private file cannot be opened; the backup file's existence is
			// then enough.
			return (deviceIDFile.exists());
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Obtains from the internal storage the device id previously saved.
	 * 
	 * @param context The application context.
	 * 
	 * @return The device id previously saved.
	 */
	private static String getStoredDeviceID(Context context) {
		String id = null;
		FileInputStream file = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null;
		try {
			file = context.openFileInput(DEVICE_ID_FILE);
			inputreader = new InputStreamReader(file);
			buffreader = new BufferedReader(inputreader);
			// Only the first line is the id; an empty file yields null.
			id = buffreader.readLine();
		} catch (Exception e) {
			// If the application has not the permission to write the file in the internal storage it is
			// getting from the aplication root directory.
			File dataDir = new File(DATA_STORAGE);
			File deviceIDFile = new File(dataDir, DEVICE_ID_FILE);
			// A missing backup leaves id null, the same result as a read failure.
			if (deviceIDFile.exists()) {
				try {
					inputreader = new FileReader(deviceIDFile);
					buffreader = new BufferedReader(inputreader);
					id = buffreader.readLine();
				} catch (IOException e1) {
					id = null;
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				if (buffreader != null) {
					buffreader.close();
				}
				if (inputreader != null) {
					inputreader.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {

			}
		}
		return id;
	}

	/**
	 * Obtains the API level of the device.
	 * 
	 * @return The API Level
	 */
	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Gets the desired property from the device.
	 * 
	 * @param property The property to obtain.
	 * @return The value of the property.
	 */
	public static String getProp(String property) {
		// Unset properties and exec failures both give the empty string.
		String value = "";
		BufferedReader in = null;

		try {
			// Launches the command in the console.
			Process process = Runtime.getRuntime().exec(GET_PROP_COMMAND + property);
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// Reads the console information.
			while ((line = in.readLine()) != null) {
				// Output lines are joined with no separator.
				value = value + line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {

			}
		}
		return value;
	}

	/**
	 * Gets the number of Cores from the device.
	 * 
	 * @return Number of cores from the device.
	 */
	public static int getNumCores() {
		//Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				//Check if filename is "cpu", followed by a number
				if (Pattern.matches(CPU_PATTERN, pathname.getName())) { 
					return true; 
				} 
				return false; 
			} 
		}

		// listFiles returns null when the folder cannot be listed; the resulting exception is
		// caught and 1 core is reported.
		try { 
			//Get directory containing CPU info 
			File dir = new File(CPU_FOLDER);
			//Filter to only list the devices we care about 
			File[] files = dir.listFiles(new CpuFilter());
			//Return the number of cores (virtual CPU devices) 
			return files.length; 
		} catch(Exception e) {
			DefaultAndroidConnectorLogger.getInstance().logSystemError("Error retrieving number of cores: " + e.getMessage());
			DefaultAndroidConnectorLogger.getInstance().logException(e);
		}
		//Default to return 1 core 
		return 1;
	}

	/**
	 * Gets the CPU core status.
	 * 
	 * @param coreIndex Index of the core to get status.
	 * @return True if the core status is enabled, false otherwise.
	 */
	public static boolean getCPUCoreState(int coreIndex) {
		BufferedReader reader = null;
		try {
			// Obtains the CPU folder.
			File cpuDir = new File(CPU_FOLDER + CPU_PREFIX_NAME + coreIndex);
			// Obtains the corresponding file to the core.
			File cpuStateFile = new File(cpuDir, CPU_STATE_NAME);
			// Reads the file.
			reader = new BufferedReader(new FileReader(cpuStateFile), 8);
			// The first line are the values.
			String value = reader.readLine();
			reader.close();
			DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Read state of CPU core " + coreIndex + ": " + value);
			// An empty file gives a null line and lands in the catch, which returns false; only an
			// exact "1" means online.
			return value.equals(VALUE_ON);
		} catch(Exception e) {
			DefaultAndroidConnectorLogger.getInstance().logSystemError("Error reading state of CPU core " + coreIndex + ": " + e.getMessage());
			DefaultAndroidConnectorLogger.getInstance().logException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// Nothing to do here
			}
		}
		return false;
	}

	/**
	 * Sets the CPU core state.
	 * 
	 * @param coreIndex Index of the core to set the state.
	 * @param state The state to set: true for enable, false for disable.
	 * 
	 * @return True if the core state was set correctly, false otherwise.
	 */
	public static boolean setCPUCoreState(int coreIndex, boolean state) {
		BufferedWriter writer = null;
		try {
			// Obtains the CPU folder.
			File cpuDir = new File(CPU_FOLDER + CPU_PREFIX_NAME + coreIndex);
			// Obtains the corresponding file to the core.
			File cpuStateFile = new File(cpuDir, CPU_STATE_NAME);
			// Writes the new state of the core.
			writer = new BufferedWriter(new FileWriter(cpuStateFile), 8);
			if (state) {
				writer.write(VALUE_ON);
			} else {
				writer.write(VALUE_OFF);
			}
			// The digit reaches the file here, so a value the kernel rejects ends in the catch below.
			writer.flush();
			DefaultAndroidConnectorLogger.getInstance().logSystemDebug("State of CPU core " + coreIndex + " changed to " + state);

			return true;
		} catch(Exception e) {
			DefaultAndroidConnectorLogger.getInstance().logSystemError("Error setting state of CPU core " + coreIndex + ": " +  e.getMessage());
			DefaultAndroidConnectorLogger.getInstance().logException(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				// Nothing to do here
			}
		}
		// Anyway return false.
		return false;
	}

	/**
	 * Gets the CPU usage.
	 * 
	 * @return The CPU usage.
	 */
	public static String getCPUUsage() {
		RandomAccessFile reader = null;
		int usage = 0;
		try {
			reader = new RandomAccessFile(CPU_USAGE_FILE, "r");
			String cpuLine = reader.readLine();
			// The first /proc/stat line is the aggregate "cpu" line. Splitting on runs of spaces
			// puts the label at index 0, which absorbs the double space after "cpu", and the idle
			// counter at index 4.
			String[] fields = cpuLine.split("[ ]+");
			long idle = Long.parseLong(fields[4], 10);
			long total = 0;
			boolean isFirst = true;
			for(String part : fields) {
				if (isFirst) {
					isFirst = false;
					continue;
				}
				// The total sums every counter after the label; a non-numeric field throws, and
				// the method then returns the error text instead of a percentage.
				total += Long.parseLong(part, 10);
			}
			long diffIdle = idle - lastIdle;
			long diffTotal = total - lastTotal;
			// Usage is the busy share of the time elapsed since the previous call. For example, a
			// previous total of 1000 and idle of 800, with a current total of 1200 and idle of
			// 900, gives (200 - 100) / 200 * 100 = 50%. If nothing changed since the previous
			// call, 0/0 is NaN and the int cast turns it into 0.
			usage = (int)((float)(diffTotal - diffIdle) / (float)diffTotal * 100f);

			// The baseline moves only after a line was parsed; a failed read leaves it for the
			// next call.
			lastTotal = total;
			lastIdle = idle;

			DefaultAndroidConnectorLogger.getInstance().logSystemDebug("Read CPU usage: " + usage + "%");
			return usage+"%";
		} catch (Exception e) {
			DefaultAndroidConnectorLogger.getInstance().logSystemError("Error obtaining CPU usage: " + e.getMessage());
			DefaultAndroidConnectorLogger.getInstance().logException(e);
			return "Could not retrieve cpu usage";
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// Nothing to do here
			}
		}
	}

	/**
	 * Returns true if the device the Connector is running is a simulator, 
	 * false if it is a real device.
	 * 
	 * @return True if the device the Connector is running is a simulator, 
	 * false if it is a real device.
	 */
	public static boolean isSimulator() {
		// Matches "sdk" anywhere in the product name, not only as a prefix.
		return Build.PRODUCT.contains(EMULATOR_IDENTIFIER);
	}

	/**
	 * Gets the last known location of the android device. Can return null if 
	 * no location can be found (no available providers (GPS, Network operator,...) or 
	 * Location not available).
	 * 
	 * @param context The application context.
	 * @return The location of the android device.
	 */
	public static Location getLastKnownLocation(Context context) {
		// Get the location manager
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the provider to use
		Criteria criteria = new Criteria();
		// Request the most accurate location.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// No need for the bearing.
		criteria.setBearingRequired(false);
		// Select the best enabled provider.
		String provider = locationManager.getBestProvider(criteria, true);
		// Passing true to getBestProvider considers only enabled providers, so null means none is
		// enabled.
		if (provider == null) {
			// No providers enabled to read the location.
			return null;
		}
		// Get the Location from the provider
		android.location.Location location = locationManager.getLastKnownLocation(provider);
		// This is a cached fix that may be old; it is null when the provider has none yet.
		if (location == null) {
			// Location not available.
			return null;
		}
		// Create the location and return it. Coordinates are passed as decimal strings; altitude is
		// 0.0 when the fix carries none.
		return new Location(location.getLatitude() + "", location.getLongitude() + "", location.getAltitude() + "");
	}
}
