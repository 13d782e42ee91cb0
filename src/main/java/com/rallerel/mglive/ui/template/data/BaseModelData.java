/*
 * Empty Serializable base type for template block data models.
 */
package com.rallerel.mglive.ui.template.data;

import java.io.Serializable;

public class BaseModelData implements Serializable {
}
