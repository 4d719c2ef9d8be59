/*
 * Describes the host in an AgentStartInfo.MachineInfo: its name, architecture, OS and IP addresses
 * from JvmEnvInfoCollector, and the current local time as both a zone-shifted millisecond count
 * and a formatted string. The constructor creates the data object, getEmptyData returns it
 * unchanged, and fillData fills it in place.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class MachineInfoBuilder extends InfoBuilder<AgentStartInfo.MachineInfo> {
	
	/**
	 * The trailing Z letter prints the zone offset in RFC 822 form, such as +0200, so the string
	 * carries its own zone.
	 */
	public static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	MachineInfoBuilder() {
		data = new AgentStartInfo.MachineInfo();
	}
	
	@Override
	protected AgentStartInfo.MachineInfo getEmptyData() {
		return data;
	}

	@Override
	protected void fillData() {
		data.setMachineName(JvmEnvInfoCollector.getMachineName());
		data.setArch(JvmEnvInfoCollector.getArch());
		data.setOs(JvmEnvInfoCollector.getOs());
		fillLocalTime();
		data.setIpAddress(JvmEnvInfoCollector.getIpAddresses());
	}

	
	private void fillLocalTime() {
		Calendar calendar = new GregorianCalendar();
	    long utcTime = calendar.getTimeInMillis();
	    TimeZone localeZone = calendar.getTimeZone();
	    // Adds the zone offset in effect now, daylight saving included; at UTC+2 this is epoch millis plus
	    // 7200000.
	    long localTime = utcTime + localeZone.getOffset(utcTime);  
	    data.setLocalDateTimeUnix_s(localTime);
	    
	    SimpleDateFormat format = new SimpleDateFormat(LOCAL_TIME_FORMAT);
	    // Formatting uses the same zone whose offset was added to the millisecond value, so the
	    // string and the number describe the same local moment.
	    format.setTimeZone(localeZone);
	    Date now = new Date(utcTime);
	    data.setLocalDateTime(format.format(now));
	}
}
