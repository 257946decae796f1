/*
 * Starts and ends the per-request log context. preHandle stores a random trace id and the start
 * time in the MDC. afterCompletion drops the request's steps from Logger before clearing the MDC,
 * an order that keeps the id readable by limpiarProceso.
 */
package com.pelrovio.log.handler;

import com.pelrovio.log.service.Logger;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class InterceptorHandler implements HandlerInterceptor {

    @Autowired
    private Logger logger;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        initLog();
        // The default preHandle returns true, so the request always proceeds.
        return HandlerInterceptor.super.preHandle(request, response, handler);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // The thread goes back to the pool: the request's steps and MDC values end with it.
        logger.limpiarProceso();
        MDC.clear();
    }
    
    private void initLog(){
        // The id lies in 0 to 999999998, so Logger's Integer.parseInt on it cannot overflow.
        MDC.put( "id", "" +  new SecureRandom().nextInt( 999999999 ) );
        MDC.put( "inicioTiempoT", "" +  getTimeInitLog() );
    }
    
   private long getTimeInitLog() {
	    return System.currentTimeMillis();
	  }

}
