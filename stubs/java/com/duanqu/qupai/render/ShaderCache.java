/*
 * Stand-in for the qupai SDK's compiled-shader cache (com.duanqu.qupai.render). Plain.
 */
package com.duanqu.qupai.render;

public class ShaderCache {
}
