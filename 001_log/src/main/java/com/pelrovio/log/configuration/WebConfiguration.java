/*
 * Registers InterceptorHandler with Spring MVC for all paths, so each request routed to a handler
 * gets the MDC trace id and start time that Logger.debug and Logger.read rely on.
 */
package com.pelrovio.log.configuration;

import com.pelrovio.log.handler.InterceptorHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfiguration implements WebMvcConfigurer {

    @Autowired
    private InterceptorHandler interceptorHandler;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(interceptorHandler);
    }

}
