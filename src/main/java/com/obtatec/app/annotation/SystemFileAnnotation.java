package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者该依赖的系统文件正在Amigo被修改
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface SystemFileAnnotation {
    /**
     * 期望依赖文件的路径
     */
    String desiredPath() default "";
}
