/*
 * Contract for one template block view: it builds its View, fills it from an ElementModel, reports
 * whether a model holds usable data, refreshes itself and handles its own clicks.
 */
package com.rallerel.mglive.ui.template;

import android.view.View;

import com.rallerel.mglive.data.template.ElementModel;

public interface TemplateInterface extends View.OnClickListener{

    /**
     *初始化view
     * @return
     */
    public View initView();

    /**
     * 初始化数据
     *
     * @param object
     */
    public void initUI(ElementModel object);

    /**
     * 数据是否有效
     *
     * @return
     */
    public boolean isData(ElementModel model);

    public View getView();

    /**
     * 刷新、重载view
     */
    public void refreshView();

}
