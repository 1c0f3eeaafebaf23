/*
 * Runtime-retained marker for fields and methods, meta-annotated with JacksonAnnotation so Jackson
 * recognises it as one of its own annotations.
 */
package pl.evtario.orange.pierwszapomoc.api;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonPropertyForce
{

}
