package com.zalrador;

/** The help page's script bridge object; the help page keeps one and offers it nothing yet. */
public class JsInterface {
}
