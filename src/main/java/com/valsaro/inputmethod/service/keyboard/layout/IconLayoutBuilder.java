/*
 * Adds bitmap icons from the skin's layout res folder on top of the default layout. After the
 * parent's applySubject fills the other slots, six icon files are each copied into the layout's
 * res folder under basePath. Each copied icon is registered: logo and hide as default keys 6600
 * and 6601, the other four as extra keys 4000 to 4003. A failed copy leaves that slot unset.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.element.BitmapElement;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.MultiElement;
import com.valsaro.inputmethod.service.layout.data.SkinDirectories;

import java.io.File;
import java.util.HashMap;

/**
 * 在默认布局基础上加载皮肤资源目录中的图标
 */
public final class IconLayoutBuilder extends DefaultLayoutBuilder {

	/**
	 * Source res folder, computed on the first loadIcon call and reused after that.
	 */
	private String resDir;

	/**
	 * 加载资源图标
	 */
	private MultiElement loadIcon(int state, String name) {
		// The cached path keeps the context and layoutName values from the first call.
		if (resDir == null) {
			resDir = SkinDirectories.getLayoutDirectory(context) + File.separator + layoutName + File.separator + "res";
		}
		// An element is built only when the copy succeeds. The one BitmapElement is the top,
		// target, left and right child, so all four show the same image.
		if (FileUtil.copyFile(resDir + File.separator + name, basePath + File.separator + layoutName + File.separator + "res" + File.separator + name, true)) {
			BitmapElement icon = new BitmapElement();
			icon.setWidth(1);
			icon.setName(name);

			MultiElement builder = new MultiElement();
			builder.topChild = icon;
			builder.setTarget(icon);
			builder.leftChild = icon;
			builder.rightChild = icon;
			builder.setWeight(state);
			return builder;
		}
		return null;
	}

	@Override
	protected final void applySubject(ElementStyle elementStyle, KeyboardLayout out, HashMap<String, LayoutItem> replacement, float density) {
		super.applySubject(elementStyle, out, replacement, density);
		MultiElement builder;

		builder = loadIcon(6600, "logo_ic.png");
		if (builder != null)
			out.putDefaultKey(6600, builder);

		builder = loadIcon(6601, "hide_ic.png");
		if (builder != null)
			out.putDefaultKey(6601, builder);

		builder = loadIcon(4000, "switch_ic.png");
		if (builder != null)
			out.putExtraKey(4000, builder);
		builder = loadIcon(4001, "mic_ic.png");
		if (builder != null)
			out.putExtraKey(4001, builder);
		builder = loadIcon(4002, "edit_ic.png");
		if (builder != null)
			out.putExtraKey(4002, builder);
		builder = loadIcon(4003, "face_ic.png");
		if (builder != null)
			out.putExtraKey(4003, builder);
	}

}
