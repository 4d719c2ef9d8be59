package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class MachineInfoBuilder extends InfoBuilder<AgentStartedEvent.AgentStartInfo.MachineInfo> {

  /**
   * Z yields a numeric offset, for example 2024-01-05T10:00:00+0200.
   */
  public static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

  MachineInfoBuilder() {
    data = new AgentStartedEvent.AgentStartInfo.MachineInfo();
  }

  @Override
  protected AgentStartedEvent.AgentStartInfo.MachineInfo getEmptyData() {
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
    // The zone offset for this instant is added, daylight saving included; the value is
    // milliseconds even though the setter name ends in _s.
    long localTime = utcTime + localeZone.getOffset(utcTime);
    data.setLocalDateTimeUnix_s(localTime);

    SimpleDateFormat format = new SimpleDateFormat(LOCAL_TIME_FORMAT);
    // The formatter uses the same zone, so the string does include daylight saving, like the
    // numeric value.
    format.setTimeZone(localeZone);
    Date now = new Date(utcTime);
    data.setLocalDateTime(format.format(now));
  }

}
