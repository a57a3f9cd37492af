/*
 * Picks, per organ id, the Spring bean that implements the subclass's type argument T. A bean
 * whose name equals the organ id wins; otherwise the context's single or @Primary bean of T is
 * returned. get relies on the context that Spring sets through setApplicationContext.
 */
package com.tormeria.onlineoutpatient.core.business;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ClassUtils;

/**
 * 按机构选择扩展实现的工厂基类：以机构id 为 bean 名称的实现优先，否则用默认实现（唯一或 @Primary 的 bean）
 */
public abstract class FactorySuper<T> implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @SuppressWarnings("unchecked")
    public T get(String organId) {
        // getUserClass strips a CGLIB proxy subclass, so the generic argument declared on the real
        // subclass is still found.
        Class<T> type = (Class<T>) GenericTypeResolver.resolveTypeArgument(ClassUtils.getUserClass(getClass()), FactorySuper.class);
        Map<String, T> beans = applicationContext.getBeansOfType(type);
        if (organId != null && beans.containsKey(organId)) {
            return beans.get(organId);
        }
        // With no organ-specific bean, getBean by type needs one candidate, or exactly one
        // @Primary bean among several; otherwise Spring throws.
        return applicationContext.getBean(type);
    }
}
