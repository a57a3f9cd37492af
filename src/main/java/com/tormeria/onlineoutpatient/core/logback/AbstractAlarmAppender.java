/*
 * Logback appender base that turns ERROR events with an attached throwable into a formatted alarm
 * text and passes it to the subclass's monitor method. Each event passes through a chain of early
 * returns: the level, the ACTIVE property equal to prod, a present throwable, and two filters for
 * business and argument-mismatch exceptions. Only events that pass every check get a message
 * built. Any exception raised along the way is reported through addError rather than thrown.
 */
package com.tormeria.onlineoutpatient.core.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.AppenderBase;

import com.tormeria.framework.utils.DateTimeUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志抽象类
 * <p> 公共方法类
 */
public abstract class AbstractAlarmAppender extends AppenderBase<LoggingEvent> {

    private static final Logger log = LoggerFactory.getLogger(AbstractAlarmAppender.class);

    /**
     * 离线式简单消息模板，具体格式自己调制
     */
    private static final String TEMPLATE_OFFLINE = "服务名: %s \n" +
            "当前环境: %s \n" +
            "日志等级: %s \n" +
            "异常时间: %s \n" +
            "异常描述: %s \n"+
            "异常详细信息: %s";

    @Override
    protected void append(LoggingEvent eventObject) {
        try{
            Level level = eventObject.getLevel();
            // Only ERROR passes here, so WARN, INFO and lower events return at once.
            if (Level.ERROR != level) {
                // ignore other level
                return;
            }

            LoggerContextVO loggerContextVO = eventObject.getLoggerContextVO();
            IThrowableProxy proxy = eventObject.getThrowableProxy();
            // Both ACTIVE and springAppName are read from this logger-context property map.
            Map<String, String> propertyMap = loggerContextVO.getPropertyMap();
            //当前环境应用配置
            String active = propertyMap.get("ACTIVE");
            // 环境为空或者环境不为生产环境，退出
            if (StringUtils.isEmpty(active) || !active.equals("prod")) {
                return;
            }
            // 如果异常为空
            if(null == proxy){
                return;
            }
            // The cast assumes a ThrowableProxy; any other IThrowableProxy type raises
            // ClassCastException, which the outer catch reports through addError.
            Throwable t = ((ThrowableProxy) proxy).getThrowable();

            // 自定义异常不进行预警
            if ( StringUtils.contains(t.getMessage(), "com.tormeria.onlineoutpatient.core.exception.BusinessException") || t.toString().contains("Exceptions") ){
                // Reached when the message names the business exception class or the throwable's
                // toString contains "Exceptions"; only the stack trace is logged at info, and no
                // alarm is sent.
                log.info("自定义异常信息：{}",Arrays.toString(t.getStackTrace()));
                return;
            }
            // mvc注解异常不进行预警
            if (
                    StringUtils.contains(t.getMessage(), "org.springframework.web.method.annotation.MethodArgumentTypeMismatchException")
                    ||t.toString().contains("MethodArgumentTypeMismatchException")
            ) {
                log.info("mvc异常信息：{}",Arrays.toString(t.getStackTrace()));
                return;
            }
            // When this is blank, the logger context name fills the service-name slot.
            String name = propertyMap.get("springAppName");

            // FILE_PATTERN is removed so the log file location is left out of the alarm, and the
            // remaining map fills the environment slot.
            log.info("propertyMap过滤前={}",propertyMap);
            //过滤日志存储地址，并放到新的集合中
            Map<String, String> filterMap = propertyMap.entrySet().stream().filter(entry -> !"FILE_PATTERN".equalsIgnoreCase(entry.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            log.info("propertyMap过滤后={}",filterMap);

           // Six arguments fill the template in order. A description of up to 1000 chars passes
           // the throwable itself, which format prints by toString; longer ones are cut to the
           // first 1000 chars. The stack trace text is cut to 1888 chars, so a 2500-char trace
           // keeps chars 0 to 1887.
           String messageText = String.format(TEMPLATE_OFFLINE,
                    StringUtils.isBlank(name)?loggerContextVO.getName():name,
                    filterMap,
                    eventObject.getLevel(),
                    DateTimeUtil.formatTime(new Date(),"yyyy-MM-dd HH:mm:ss"),
                    t.toString().length()<=1000 ? t : t.toString().substring(0,1000),
                    Arrays.toString(t.getStackTrace()).length() <= 1888 ? Arrays.toString(t.getStackTrace())
                            : Arrays.toString(t.getStackTrace()).substring(0,1888)
            );
            log.info("发送消息={}",messageText);
            monitor(messageText);

        } catch (Exception e){
            // Catching here keeps alarm failures from propagating back into the logging call.
            addError("日志报警异常，异常原因:{}", e);
        }
    }

    /**
     * 截取utf8的字符
     * @param input
     * @param maxLength
     * @return
     */
    private static String subStr4Byte(String input, Integer maxLength){
        String strRet = input;
        if (input != null) {
            byte[] bt = input.getBytes();
            if (bt.length > maxLength) {
                //不要在字符串中间截断
                if (bt[maxLength - 1] < 0) {
                    strRet = new String(bt, 0, maxLength - 1);
                } else {
                    strRet = new String(bt, 0, maxLength);
                }
            }
        }
        return strRet;
    }

    /**
     * Subclasses deliver the finished text; because it is called inside append's try, any
     * exception it throws is reported through addError.
     */
    protected abstract void monitor(String message);
}
