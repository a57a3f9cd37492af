/*
 * Resolves the front-machine URL for an organ and business code and forwards gateway requests to
 * it, wrapping the reply in a GatewayResponse. Both requestHis overloads call getHisBusinessUrl,
 * copy transaction id, channel, channel name and body into a FrontRequest, post it as JSON through
 * HttpKit.jsonPost and parse the reply into a FrontResponse; they differ only in how the reply
 * body is typed. getHisBusinessUrl joins an organ's active base URL with the business path from a
 * second table and can cache the result through RedisUtil. The mappers are reached through static
 * fields that init fills after injection, so lookups depend on init having run.
 */
package com.tormeria.onlineoutpatient.core.utils.gateway;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.onlineoutpatient.core.dao.HisBusinessConfigMapper;
import com.tormeria.onlineoutpatient.core.dao.HisBusinessUrlEntityMapper;
import com.tormeria.onlineoutpatient.core.model.HisBusinessConfigEntity;
import com.tormeria.onlineoutpatient.core.model.HisBusinessUrlEntity;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
@Slf4j
public class GateWayCommonUtil<T> {
    @Autowired
    private HisBusinessUrlEntityMapper hisBusinessUrlEntityAutowMapper;
    @Autowired
    private HisBusinessConfigMapper hisBusinessConfigAutowMapper;
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Spring calls this once after the autowired mappers are set; copying them into the static
     * fields is what lets getHisBusinessUrl read them.
     */
    @PostConstruct
    public void init() {
        hisBusinessUrlEntityMapper = this.hisBusinessUrlEntityAutowMapper;
        hisBusinessConfigMapper = this.hisBusinessConfigAutowMapper;

    }

    /**
     * @param organCode         机构代码
     * @param businessCode      平台对应的业务代码
     * @param transactionId     流水id
     * @param gatewayRequest    网关对外接收入参
     * @param clazz             反参BODY的类
     * @return
     */

    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest, Class clazz) {
        // 前置机返回json
        FrontResponse<T> response = new FrontResponse<T>();
        // On success the reply's own transaction id is returned, while every error path returns
        // the caller's transactionId.
        try {
            // 获取HIS
            GatewayResponse<String> hisBusinessUrl = getHisBusinessUrl(transactionId, organCode, businessCode, false);
            // A code of "0" from the lookup means no URL was found; its message is passed back and
            // nothing is sent.
            if (hisBusinessUrl.getCode().equals("0")) {
                return GatewayResponse.specialError(hisBusinessUrl.getMsg(), transactionId);
            }


            // 组装前置机json
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());
            // data holds the full request URL: the organ's front machine base URL with the
            // business path appended.
            // 请求地址
            String url = hisBusinessUrl.getData();
            String result = "";
            //httpPost
            log.info("请求前置机服务入参：" + JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参：" + result);

            //解决泛型转换问题
            TypeReference<FrontResponse<T>> responseType
                    = new TypeReference<FrontResponse<T>>(clazz) {
            };
            // The TypeReference is built with clazz as the actual argument for T, so fastjson
            // deserializes the body into clazz instead of a generic JSON map; passing some DTO
            // class yields a body of that class.
            response = JSONObject.parseObject(result,
                    responseType.getType());

            //如果出参异常 做出异常返回
            if (response.getCode().equals("0")) {
                // A code of "0" in the front machine's reply is treated as failure and its message
                // is returned.
                return GatewayResponse.specialError(response.getMessage(), transactionId);
            }

        } catch (Exception e) {
            // Any exception here, including a failed lookup query, a failed post or an unparsable
            // reply, becomes one fixed error message; the stack trace goes to standard error, not
            // to the log.
            e.printStackTrace();
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        //如果成功 , 做出成功返回
        return GatewayResponse.specialSuccess(response.getBody(), response.getTransactionId());

    }

    /**
     * @param organCode         机构代码
     * @param businessCode      平台对应的业务代码
     * @param transactionId     流水id
     * @param gatewayRequest    网关对外接收入参
     * @return GatewayResponse<T>
     */

    public GatewayResponse<T> requestHis(String transactionId, String organCode, String businessCode, GatewayRequest gatewayRequest) {
        // 前置机返回json
        FrontResponse<T> response = new FrontResponse<T>();
        try {
            // 获取HIS
            GatewayResponse<String> hisBusinessUrl = getHisBusinessUrl(transactionId, organCode, businessCode, false);
            if (hisBusinessUrl.getCode().equals("0")) {
                return GatewayResponse.specialError(hisBusinessUrl.getMsg(), transactionId);
            }

            // 组装前置机json
            FrontRequest frontRequest = new FrontRequest();
            frontRequest.setTransactionId(transactionId);
            frontRequest.setChannel(gatewayRequest.getChannel());
            frontRequest.setChannelName(gatewayRequest.getChannelName());
            frontRequest.setBody(gatewayRequest.getBody());
            // 请求地址
            String url = hisBusinessUrl.getData();
            String result = "";
            //httpPost
            log.info("请求前置机服务入参：" + JSONObject.toJSONString(frontRequest));
            result = HttpKit.jsonPost(url, JSONObject.toJSONString(frontRequest));
            log.info("请求前置机服务出参：" + result);

            // Without a target class the body field of type T is erased, so fastjson fills it with
            // its generic form, such as a JSONObject for a JSON object.
            response = JSONObject.parseObject(result,
                    FrontResponse.class);

            //如果出参异常 做出异常返回
            if (response.getCode().equals("0")) {
                return GatewayResponse.specialError(response.getMessage(), transactionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return GatewayResponse.specialError("请求hsi前置机出现异常", transactionId);
        }
        //如果成功 , 做出成功返回
        return GatewayResponse.specialSuccess(response.getBody(), response.getTransactionId());

    }


    /**
     * Set only by init; being static, every instance reads the mappers injected into the
     * Spring-managed bean.
     */
    private static HisBusinessUrlEntityMapper hisBusinessUrlEntityMapper;

    private static HisBusinessConfigMapper hisBusinessConfigMapper;

    /**
     * 获取前置机服务域名
     *
     * @param organCode
     * @param redisOpen
     * @return
     */
    public GatewayResponse<String> getHisBusinessUrl(String transactionId, String organCode, String businessCode, boolean redisOpen) {
        String url = "";
        // Example: organ "A01" and business "getSchedule" give the key
        // his_business_url:A01:getSchedule.
        String cacheKey = "his_business_url:" + organCode + ":" + businessCode;
        // The cache is consulted only when redisOpen is true, and a missing or empty cached value
        // falls through to the database; both requestHis overloads pass false, so they always
        // query the tables.
        if (redisOpen && !StringUtils.isEmpty(url = redisUtil.get(cacheKey))) {
            return GatewayResponse.specialSuccess(url, transactionId);
        }
        //1.获取前置机服务产生的域名
        HisBusinessUrlEntity hisBusinessUrlEntity = hisBusinessUrlEntityMapper.selectOne(new QueryWrapper<HisBusinessUrlEntity>().eq("organ_code", organCode).eq("status", new Byte("1")));

        // StringUtils.isEmpty on an entity is true only for null, so this fires when the organ has
        // no row with status 1.
        if (StringUtils.isEmpty(hisBusinessUrlEntity)) {
            return GatewayResponse.specialError("获取前置机服务域名失败", transactionId);
        }

        HisBusinessConfigEntity hisBusinessConfig = hisBusinessConfigMapper.selectOne(new QueryWrapper<HisBusinessConfigEntity>().eq("organ_code", organCode).eq("business_code", businessCode));

        if (StringUtils.isEmpty(hisBusinessConfig)) {
            return GatewayResponse.specialError("获取前置机服务接口地址失败", transactionId);
        }

        // concat adds no separator, so a base of "X/" and a path of "getSchedule" give
        // "X/getSchedule"; the slash must already be on one side.
        url = hisBusinessUrlEntity.getHisFrontUrl().concat(hisBusinessConfig.getHisConfig());
        if (redisOpen) {
            // Stored under the same key the lookup reads, so later calls with redisOpen true skip
            // both queries while the entry exists.
            redisUtil.set(cacheKey, url, 3600);
        }
        return GatewayResponse.specialSuccess(url, transactionId);
    }

}
