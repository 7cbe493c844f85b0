/*
 * Empty base type that makes every model subclass Serializable.
 */
package com.telrimex.renrenpinapp.base;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
