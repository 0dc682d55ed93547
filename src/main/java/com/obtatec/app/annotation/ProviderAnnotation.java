package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者正在调用系统提供的Provider 
 *TODO 所有使用了系统提供的Provider的方法上要使用这个类进行注释
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ProviderAnnotation {
     /**
     * uri
     */
    String requestUri() default "context://";
}
