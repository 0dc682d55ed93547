package com.obtatec.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Amigo私有API使用了该注释后，会在开发者在使用的时候提醒开发者该依赖的系统属性正在Amigo被修改
 * TODO 所有使用了系统属性的成员变量上要使用这个类进行注释
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface SystemPropAnnotation {
     /**
     * 类的成员变量值
     */
    String desiredValue() default "";
    /**
     * 需要检查的系统属性key
     */
    String propName() default "";
}
