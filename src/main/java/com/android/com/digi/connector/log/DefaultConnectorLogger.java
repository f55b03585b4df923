package com.android.com.digi.connector.log;

import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.utils.DateUtils;
import com.android.com.digi.connector.preferences.PreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 此类将事件记录到文件或控制台。
 */
public class DefaultConnectorLogger extends ConnectorLogger {

	// Constants.
	/** 设置输出参数。日志记录时定义要使用的输出。 */
	public static final String PARAM_LOG_OUTPUT = "log_output"; //$NON-NLS-N$

	/** 日志输出控制台值。 */
	public static final String LOG_CONSOLE = "console"; //$NON-NLS-N$
	/** 日志输出文件值。 */
	public static final String LOG_FILE = "file"; //$NON-NLS-N$
	/** 日志输出控制台和文件值。 */
	public static final String LOG_BOTH = "both"; //$NON-NLS-N$

	/** 日志标记参数。 定义日志中显示的标记/ id。 */
	public static final String LOG_TAG = "log_tag"; //$NON-NLS-N$

	private static final String TAG_EXCEPTION = "[EXCEPTION]"; //$NON-NLS-N$

	private static final String LOG_FILE_NAME = "connector_log_"; //$NON-NLS-N$
	private static final String LOG_FILE_EXTENSION = ".txt"; //$NON-NLS-N$

	private static final String FILE_SEPARATOR = "_"; //$NON-NLS-N$
	private static final String PATH_SEPARATOR = "/"; //$NON-NLS-N$

	// Variables.
	private String logTag = null;
	private String logOutput = null;

	private String logFilePath = null;
	private File logFile = null;
	private OutputStream os;

	private final PreferencesManager preferencesManager;
	private final String configFile; // Uses config file name for file name (this is an imploding of the path).

	/**
	 * 构造方法. 创建{@code DefaultConnectorLogger}的新实例。
	 *
	 *
	 * @param preferencesManager
	 *            preferences manager with configuration parameters.
	 *
	 * @see PreferencesManager
	 */
	public DefaultConnectorLogger(PreferencesManager preferencesManager){
		this(preferencesManager, null);
	}

	/**
	 * 构造方法. 创建{@code DefaultConnectorLogger}的新实例。
	 *
	 *
	 * @param preferencesManager
	 *            preferences manager with configuration parameters.
	 * @param configFile name of the configuration file of this logger.
	 *
	 * @see PreferencesManager
	 */
	public DefaultConnectorLogger(PreferencesManager preferencesManager, String configFile) {
		this.preferencesManager = preferencesManager;
		this.configFile = configFile;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#log(java.lang.String)
	 */
	@Override
	protected void log(String line){
		initializeLogger();
		// 打印到文件和控制台，初始化os写入器。
		if(os == null && isLoggingToFile()) startLogger();

		if(os != null && isLoggingToFile()) {
			try {
				os.write((line + "\n").getBytes()); //$NON-NLS-N$
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(isLoggingToConsole()) System.out.println((logTag.isEmpty() ? "" : "[" + logTag + "]") + line); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
	}

	private void initializeLogger(){
		if(logOutput != null && logFilePath != null) return;

		// 获取标签.
		logTag = getParameterValue(LOG_TAG);
		if(logTag == null) logTag = ""; //$NON-NLS-N$

		// 获取输出方式，如果没有定义检查是否为"控制台".
		logOutput = getParameterValue(PARAM_LOG_OUTPUT);
		if(logOutput == null) {
			logOutput = LOG_CONSOLE;
		} else logOutput = logOutput.toLowerCase();

		// 创建新的日志文件或不关注.
		if(!logOutput.equals(LOG_FILE) && !logOutput.equals(LOG_BOTH)) return;

		// 检查存储目录或获取默认值.
		String storageDir = getParameterValue("storage_dir");
		if(storageDir == null) {
			storageDir = PreferencesManager.DEFAULT_STORAGE_DIR;
		}else {
			File dirFile = new File(storageDir);
			if(!dirFile.exists()) storageDir = PreferencesManager.DEFAULT_STORAGE_DIR;
		}
		if(!storageDir.endsWith(PATH_SEPARATOR)) storageDir += PATH_SEPARATOR;

		// 创建日志文件路径.
		logFilePath = storageDir + LOG_FILE_NAME;

		// 把日志标志附加到文件名上.
		if (!logTag.isEmpty()) {
			logFilePath += logTag + FILE_SEPARATOR;
		} else {
			if (configFile != null) {
				// 使用配置文件名称.
				logFilePath += configFile.replace(PATH_SEPARATOR, FILE_SEPARATOR) + FILE_SEPARATOR;
			}
		}

		// 把当前日期和时间附加到文件名上. Format: year/month/day_hour/minutes/seconds.
		logFilePath += DateUtils.getYear()
			+ DateUtils.getMonth()
			+ DateUtils.getDay()
			+ FILE_SEPARATOR
			+ DateUtils.getHour()
			+ DateUtils.getMinutes()
			+ DateUtils.getSeconds();

		// 附加文件扩展名.
		logFilePath += LOG_FILE_EXTENSION;
	}

	private void startLogger(){
		if(!isLoggingToFile()) return;
		if(logFilePath == null) return;

		try {
			logFile = new File(logFilePath);
			if(!logFile.exists()) logFile.createNewFile();
			os = new FileOutputStream(logFile);
		} catch (IOException e) {
			stopLogging();
			e.printStackTrace();
		}
	}

	public boolean isLoggingToFile(){
		initializeLogger();

		if(logOutput == null) return false;

		return logOutput.equals(LOG_FILE) || logOutput.equals(LOG_BOTH);
	}

	public boolean isLoggingToConsole(){
		initializeLogger();

		if(logOutput == null) return false;

		return logOutput.equals(LOG_CONSOLE) || logOutput.equals(LOG_BOTH);
	}

	public String getLogFilePath(){
		if(!isLoggingToFile()) return null;
		return logFilePath;
	}

	public void stopLogging(){
		// Reset variables.
		logOutput = null;
		logFile = null;

		if(os != null){
			try { os.close(); } catch (IOException e) {}
			os = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logConnectionEvents()
	 */
	@Override
	public boolean logConnectionEvents(){
		String logParam = getParameterValue("log_connection_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logDataPushEvents()
	 */
	@Override
	public boolean logDataPushEvents(){
		String logParam = getParameterValue("log_data_push_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logDataPointEvents()
	 */
	@Override
	public boolean logDataPointEvents(){
		String logParam = getParameterValue("log_data_point_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logDeviceRequestEvents()
	 */
	@Override
	public boolean logDeviceRequestEvents(){
		String logParam = getParameterValue("log_device_request_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logDebugMessages()
	 */
	@Override
	public boolean logDebugMessages(){
		String logParam = getParameterValue("log_debug");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logErrorMessages()
	 */
	@Override
	public boolean logErrorMessages(){
		String logParam = getParameterValue("log_errors");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logExceptions()
	 */
	@Override
	public boolean logExceptions(){
		String logParam = getParameterValue("log_exceptions");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logException(java.lang.Exception)
	 */
	@Override
	public void logException(Exception e){
		if(!logExceptions()) return;

		/* If the output is a file, only print the timestamped error to the log. If the output is the console, only
		 * print the error stacktrace.
		 */
		initializeLogger();
		if(os == null && isLoggingToFile()) startLogger();

		if(os != null && isLoggingToFile()) {
			try {
				os.write(((logTag.isEmpty() ? "" : "[" + logTag + "]") + "[" + DateUtils.getDateAndTimeNow() + "]" + TAG_EXCEPTION + e.toString() + ": " + e.getMessage() + "\n").getBytes()); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
				os.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if(isLoggingToConsole()) e.printStackTrace();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logFileSystemEvents()
	 */
	@Override
	public boolean logFileSystemEvents(){
		String logParam = getParameterValue("log_file_system_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logFirmwareEvents()
	 */
	@Override
	public boolean logFirmwareEvents(){
		String logParam = getParameterValue("log_firmware_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logInformationMessages()
	 */
	@Override
	public boolean logInformationMessages() {
		String logParam = getParameterValue("log_information");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logRCIEvents()
	 */
	@Override
	public boolean logRCIEvents(){
		String logParam = getParameterValue("log_rci_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logSystemEvents()
	 */
	@Override
	public boolean logSystemEvents(){
		String logParam = getParameterValue("log_system_events");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger#logPackets()
	 */
	@Override
	public boolean logPackets() {
		String logParam = getParameterValue("log_packets");
		if(logParam != null) return Boolean.parseBoolean(logParam);
		return false;
	}

	/**
	 * 从首选项管理器获取给定参数的值。
	 *
	 *
	 * @param parameter
	 *            the configuration parameter to read its value.
	 *
	 * @return the value of the given preference parameter.
	 *
	 */
	public String getParameterValue(String parameter){
		if(preferencesManager == null) return null;
		return preferencesManager.readParameter(parameter);
	}

	/**
	 * 设置给定参数到指定值.
	 *
	 *
	 * @param parameter
	 *            the parameter to set its value.
	 * @param value
	 *            the new value of the given parameter.
	 *
	 */
	public void setParameterValue(String parameter, String value) {
		if(preferencesManager == null) return;
		preferencesManager.writeParameter(parameter, value);
	}

}
