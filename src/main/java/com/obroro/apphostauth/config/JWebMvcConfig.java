/*
 * Registers the layout interceptor for MVC requests and excludes every path under /api/, so REST
 * responses do not pass through it.
 */
package com.obroro.apphostauth.config;

import com.obroro.apphostauth.interceptor.JThymeleafLayoutInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class JWebMvcConfig extends WebMvcConfigurerAdapter {
	
	@Autowired
	private JThymeleafLayoutInterceptor interceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// The exclusion must stay on this registration, or API handlers would get layout model
		// values added.
		registry.
		addInterceptor(interceptor)
		.excludePathPatterns("/api/**");
	}
	 
}
