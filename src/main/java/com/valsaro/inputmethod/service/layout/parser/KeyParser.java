/*
 * Builds one key, a PanelData, from name/value pairs: prepare() creates it, putField sets one
 * property per call, and build() returns it. Gesture fields come in groups of Code, Input and
 * Style. setCode, setLabel and setAction write them into slot 0 for Click, 1 for LongPress, 2 for
 * Left and 3 for Up. Style references and Fore_Style hotspot actions resolve through
 * provider.handleError with code 5 and a "Style"+id key, and each resolved element gets that id as
 * its weight. Names match case-insensitively, and unknown ones are ignored with putField returning
 * true.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.graphics.Rect;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.input.view.display.mode.CodeParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.layout.data.PanelData;
import com.valsaro.inputmethod.service.layout.data.PanelHotspot;

import java.util.ArrayList;

public final class KeyParser extends ProviderParser {
    private PanelData element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new PanelData();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        // shape is shared by the Back_Style branch and the gesture Style branches, which assign it
        // inside their if conditions.
        Object shape;
        if (field.equalsIgnoreCase("Rect")) {
            this.element.setPadding(ConfigValueParser.parseRect(value));
        } else if (field.equalsIgnoreCase("Back_Style")) {
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement bgShape = (BaseElement) shape;
                bgShape.setWeight(Integer.valueOf(value).intValue());
                this.element.setStyle(bgShape);
            }
        } else if (field.equalsIgnoreCase("Fore_Style")) {
            ArrayList<PanelHotspot> actionList = null;
            int[] hotAreas = ConfigValueParser.splitInts(value, ",");
            // Groups of seven values: style id, rect (left, top, right, bottom), then two margins
            if (hotAreas != null && hotAreas.length > 0 && hotAreas.length % 7 == 0) {
                // Only a non-empty list whose length is a multiple of seven is used. For example,
                // 14 values make two hotspots, while 10 values leave actionList null, so the field
                // is ignored and any earlier hotspots stay.
                actionList = new ArrayList<>(hotAreas.length / 7);
                for (int i = 0; i < hotAreas.length / 7; i++) {
                    // Each group starts at i*7. For i = 1 the style id comes from index 7, the
                    // rect from indices 8 to 11 and the margins from 12 and 13.
                    Rect hotBounds = new Rect(hotAreas[(i * 7) + 1], hotAreas[(i * 7) + 2], hotAreas[(i * 7) + 3], hotAreas[(i * 7) + 4]);
                    PanelHotspot hot = new PanelHotspot();
                    hot.bounds = hotBounds;
                    hot.flags = hotAreas[i * 7];
                    hot.horizontalMargin = hotAreas[(i * 7) + 5];
                    hot.verticalMargin = hotAreas[(i * 7) + 6];
                    actionList.add(hot);
                }
            }
            if (actionList != null && actionList.size() > 0) {
                for (int i = 0; i < actionList.size(); i++) {
                    // Each hotspot's style id is resolved on its own. A failed lookup leaves that
                    // hotspot's action unset, but the hotspot stays in the list.
                    Object foreShape = this.provider.handleError(5, "Style" + actionList.get(i).flags);
                    if (foreShape != null) {
                        BaseElement foreStyle = (BaseElement) foreShape;
                        foreStyle.setWeight(actionList.get(i).flags);
                        actionList.get(i).action = foreStyle;
                    }
                }
                // hotspots is replaced, not appended to, so a later Fore_Style line overrides an
                // earlier one.
                this.element.hotspots = actionList;
            }
        } else if (field.equalsIgnoreCase("Mode")) {
            // Mode and Extra_Mode keep the whole parsed array, of any length, in sizes and
            // offsets. A null parse keeps the previous array.
            int[] viewRes = ConfigValueParser.splitInts(value, ",");
            if (viewRes != null) {
                this.element.sizes = viewRes;
            }
        } else if (field.equalsIgnoreCase("Extra_Mode")) {
            int[] modeOred = ConfigValueParser.splitInts(value, ",");
            if (modeOred != null) {
                this.element.offsets = modeOred;
            }
        } else if (field.equalsIgnoreCase("Click_Code")) {
            this.element.setCode(0, CodeParser.parseCode(value));
        } else if (field.equalsIgnoreCase("Click_Input")) {
            this.element.setLabel(0, value);
        } else if (field.equalsIgnoreCase("Click_Style")) {
            // Every gesture style needs an integer value: "7" looks up "Style7" and sets weight 7.
            // A non-numeric value that still resolves makes Integer.valueOf throw.
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement clickStyle = (BaseElement) shape;
                clickStyle.setWeight(Integer.valueOf(value).intValue());
                this.element.setAction(0, clickStyle);
            }
        } else if (field.equalsIgnoreCase("Click_Target")) {
            // Click_Target writes straight into the flags of entry 0, so getEntry(0) has to return
            // an entry at this point.
            PanelData panelData = this.element;
            int parseInt = ConfigValueParser.parseInt(value);
            panelData.getEntry(0).flags = parseInt;
        } else if (field.equalsIgnoreCase("Left_Code")) {
            this.element.setCode(2, CodeParser.parseCode(value));
        } else if (field.equalsIgnoreCase("Left_Input")) {
            this.element.setLabel(2, value);
        } else if (field.equalsIgnoreCase("Left_Style")) {
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement leftStyle = (BaseElement) shape;
                leftStyle.setWeight(Integer.valueOf(value).intValue());
                this.element.setAction(2, leftStyle);
            }
        } else if (field.equalsIgnoreCase("LongPress_Code")) {
            this.element.setCode(1, CodeParser.parseCode(value));
        } else if (field.equalsIgnoreCase("LongPress_Input")) {
            this.element.setLabel(1, value);
        } else if (field.equalsIgnoreCase("LongPress_Style")) {
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement longPressStyle = (BaseElement) shape;
                longPressStyle.setWeight(Integer.valueOf(value).intValue());
                this.element.setAction(1, longPressStyle);
            }
        } else if (field.equalsIgnoreCase("Up_Code")) {
            this.element.setCode(3, CodeParser.parseCode(value));
        } else if (field.equalsIgnoreCase("Up_Input")) {
            this.element.setLabel(3, value);
        } else if (field.equalsIgnoreCase("Up_Style")) {
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement upStyle = (BaseElement) shape;
                upStyle.setWeight(Integer.valueOf(value).intValue());
                this.element.setAction(3, upStyle);
            }
        } else if (field.equalsIgnoreCase("Key_Type")) {
            // Key_Type is stored in gravity and Key_State in keyState, each as a single parsed
            // integer.
            this.element.gravity = ConfigValueParser.parseInt(value);
        } else if (field.equalsIgnoreCase("Key_State")) {
            this.element.keyState = ConfigValueParser.parseInt(value);
        } else if (field.equalsIgnoreCase("ID")) {
            this.element.setId(ConfigValueParser.parseInt(value));
        } else if (field.equalsIgnoreCase("X_Offset")) {
            this.element.setXOffset(ConfigValueParser.parseInt(value));
        } else if (field.equalsIgnoreCase("Y_Offset")) {
            this.element.setYOffset(ConfigValueParser.parseInt(value));
        }
        return true;
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final Object build() {
        return this.element;
    }
}
