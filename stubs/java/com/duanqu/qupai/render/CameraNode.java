/*
 * Stand-in for the qupai SDK's camera input node (com.duanqu.qupai.render.CameraNode), a GL stage.
 */
package com.duanqu.qupai.render;

public class CameraNode extends RenderNode {
}
