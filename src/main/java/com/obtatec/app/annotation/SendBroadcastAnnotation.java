package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者
 * 依赖API正在Amigo已经被修改
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface SendBroadcastAnnotation {
    /**
     * 发送广播的action
     */
    String action() default "";

    /**
     * 发送广播的Component
     */
    String component() default "";

    /**
     * 发送广播的包名
     */
    String targetPackage() default "";
}
