/*
 * Turns a parsed ElementStyle into the default key elements of a KeyboardLayout, each stored under
 * a numeric slot. applySubject drives the work: it calls buildLayouts to place the page layouts,
 * then looks up named rules, templates and states in the style and puts each element that builds
 * into its slot. Many optional states fall back to the Key_Keyboard state, so a sparse style still
 * fills most slots. The replacement map is passed to every builder and is also read directly to
 * resolve overlay labels. Subclasses change the page set by overriding buildLayouts, or add slots
 * after calling applySubject.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyRule;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.config.ShadowRule;
import com.valsaro.inputmethod.service.config.StyleBuilder;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.MultiElement;
import com.valsaro.inputmethod.service.element.SpacerElement;
import com.valsaro.inputmethod.service.element.TextElement;
import com.valsaro.inputmethod.service.element.PlainTextElement;

import java.util.HashMap;

public class DefaultLayoutBuilder extends AbstractLayoutLoader {

	/**
	 * Each rule that exists is built once into slot 201, and the same element object is put on
	 * several pages, so a change to it shows on all of them. A missing rule leaves its pages
	 * unset. A null style or output returns at once.
	 */
	protected void buildLayouts(ElementStyle elementStyle, KeyboardLayout out, HashMap<String, LayoutItem> replacement) {
		if (elementStyle == null || out == null)
			return;

		BaseRule layout = elementStyle.findElement("Layout");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putDefaultKey(201, element);
			
			out.putPagedKey(1, 201, element, true);
			out.putPagedKey(5, 201, element, true);
			out.putPagedKey(7, 201, element, true);
			out.putPagedKey(9, 201, element, true);
		}

		layout = elementStyle.findElement("Layout_Speech");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(3, 201, element, false);
		}

		// Slot 402 always gets a ColorElement(0) with weight 402 when style and output are
		// non-null, whatever rules the style has.
		ColorElement spacer = new ColorElement(0);
		spacer.setWeight(402);
		out.putDefaultKey(402, spacer);
		
		// Only one of Layout_Sp and Layout_9 is built. It goes to pages 1, 5, 7, 9, 10 and 11 with
		// flag false, so pages 1, 5, 7 and 9 get a second call after the Layout ones above.
		layout = elementStyle.findElement("Layout_Sp"); // Sp布局优先
		if (layout == null)
			layout = elementStyle.findElement("Layout_9"); // 不存在Sp时, 使用Layout_9

		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(1, 201, element, false);
			out.putPagedKey(5, 201, element, false);
			out.putPagedKey(7, 201, element, false); 
			out.putPagedKey(9, 201, element, false);
			out.putPagedKey(10, 201, element, false);
			out.putPagedKey(11, 201, element, false);
		}

		layout = elementStyle.findElement("Layout_26_Sp");
		if (layout != null) {
			BaseElement element = layout.buildNode(201, replacement);
			out.putPagedKey(2, 201, element, false);
			out.putPagedKey(4, 201, element, false);
			out.putPagedKey(6, 201, element, false);
			out.putPagedKey(8, 201, element, false);
		}
	}
	
	@Override
	protected void applySubject(ElementStyle elementStyle, KeyboardLayout out, HashMap<String, LayoutItem> replacement, float density) {
		buildLayouts(elementStyle, out, replacement);
		BaseElement element;
		if (elementStyle != null && out != null) {
			// Cand_Default is preferred over Cand, and whichever rule is found builds both 302 and
			// 304.
			BaseRule cand = elementStyle.findRule("Cand_Default");
			if (cand == null)
				cand = elementStyle.findRule("Cand");
			if (cand != null) {
				out.putDefaultKey(302, cand.buildNode(302, replacement));
				out.putDefaultKey(304, cand.buildNode(304, replacement));
			}
		}
		if (elementStyle != null && out != null) {
			KeyRule keyRule = elementStyle.findTemplate("Area_Comb");
			if (keyRule != null) {
				element = keyRule.buildNode(501, replacement);
				out.putDefaultKey(501, element);
			}

			// For 502, 504 and 505, a missing area template falls back to the Key_Keyboard state's
			// buildValue; with neither, the slot stays unset.
			keyRule = elementStyle.findTemplate("Area_Cand_Comb_Danzi_Left");
			if (keyRule != null) {
				element = keyRule.buildNode(502, replacement);
			} else {
				StyleBuilder builder = elementStyle.findState("Key_Keyboard");
				if (builder != null)
					element = builder.buildValue(502, replacement);
				else
					element = null;
			}
			if (element != null)
				out.putDefaultKey(502, element);

			keyRule = elementStyle.findTemplate("Area_Expression_Content");
			if (keyRule != null) {
				element = keyRule.buildNode(504, replacement);
			} else {
				StyleBuilder builder = elementStyle.findState("Key_Keyboard");
				if (builder != null)
					element = builder.buildValue(504, replacement);
				else
					element = null;
			}
			if (element != null)
				out.putDefaultKey(504, element);

			keyRule = elementStyle.findTemplate("Area_Speech_Button");
			if (keyRule != null) {
				element = keyRule.buildNode(505, replacement);
			} else {
				StyleBuilder builder = elementStyle.findState("Key_Keyboard");
				if (builder != null)
					element = builder.buildValue(505, replacement);
				else
					element = null;
			}
			if (element != null)
				out.putDefaultKey(505, element);
		}

		StyleBuilder keyBuilder;
		TextElement text;
		BaseElement base;
		if (elementStyle != null && out != null) {
			keyBuilder = elementStyle.findState("Key_Keyboard");
			// keyBuilder is reassigned for each state below, so the Key_Keyboard builder is kept
			// here as the common fallback for states that are missing.
			StyleBuilder keyboardBuilder = keyBuilder;
			if (keyBuilder != null) {
				element = keyBuilder.buildTyped(604, replacement);
				if (element != null)
					out.putDefaultKey(604, element);

				// The style's name becomes the font name on 605, 651, 606, 608, 609, 610, 611 and
				// later 602, but not on 607, 642 or 644. A null name keeps whatever font the
				// builder set.
				text = keyBuilder.buildStyle(605);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(605, text);
				}

				text = keyBuilder.buildStyle(651);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(651, text);
				}


				text = keyBuilder.buildStyle(606);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(606, text);
				}

				text = keyBuilder.buildStyle(607);
				if (text != null)
					out.putDefaultKey(607, text);

				text = keyBuilder.buildStyle(608);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(608, text);
				}

				text = keyBuilder.buildStyle(609);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(609, text);
				}

				text = keyBuilder.buildOutline(610);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(610, text);
				}

				text = keyBuilder.buildOutline(611);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(611, text);
				}

				text = keyBuilder.buildStyle(642);
				if (text != null)
					out.putDefaultKey(642, text);

				// Slot 633 comes from the overlay's middle tag. With a label and a non-null map,
				// it becomes a MultiElement that points at the replacement item for that label, or
				// at null if the map lacks it. Otherwise, if rawState is not 4178531, it becomes a
				// ColorElement that uses rawState as both colour and textSize. A label with a null
				// map falls through to the rawState branch.
				base = null;
				if (keyBuilder.overlay != null) {
					ElementTag tag = keyBuilder.overlay.middle;
					if (tag != null) {
						if (tag.getLabel() != null && replacement != null) {
							MultiElement overlay = new MultiElement();
							overlay.setTarget(replacement.get(tag.getLabel()));
							overlay.leftChild = replacement.get(tag.getLabel());
							base = overlay;
						} else if (tag.rawState != 4178531) {
							ColorElement background = new ColorElement();
							background.setColor(tag.rawState);
							background.textSize = tag.rawState;
							base = background;
						}
						if (base != null) {
							base.setWeight(633);
						}
					} 
				} 
				if (base != null)
					out.putDefaultKey(633, base);

				text = keyBuilder.buildOutline(644);
				if (text != null)
					out.putDefaultKey(644, text);
			}
			// Function keys use Keyboard_Key_Fun when present, else the Key_Keyboard builder; with
			// neither, 601, 602, 603 and 618 stay unset.
			keyBuilder = elementStyle.findState("Keyboard_Key_Fun");
			if (keyBuilder == null) {
				keyBuilder = keyboardBuilder;
			}
			if (keyBuilder != null) {
				base = keyBuilder.buildTyped(601, replacement);
				if (base != null)
					out.putDefaultKey(601, base);

				text = keyBuilder.buildStyle(602);
				if (text != null) {
					if (elementStyle.name != null)
						text.setFontName(elementStyle.name);
					out.putDefaultKey(602, text);
				}

				text = keyBuilder.buildStyle(603);
				if (text != null)
					out.putDefaultKey(603, text);

				text = keyBuilder.buildOutline(618);
				if (text != null)
					out.putDefaultKey(618, text);
			}

			// Key_Cand has no fallback. When it is absent, no slot in this block is set and
			// keyBuilder stays null, which the Key_Comb_Word_1_1 choice below depends on.
			keyBuilder = elementStyle.findState("Key_Cand");
			if (keyBuilder != null) {
				ColorElement cand = keyBuilder.buildTextNode(646);
				if (cand != null)
					out.putDefaultKey(646, cand);

				text = keyBuilder.buildStyle(612);
				if (text != null)
					out.putDefaultKey(612, text);

				element = keyBuilder.buildTyped(613, replacement);
				if (element != null)
					out.putDefaultKey(613, element);

				text = keyBuilder.buildStyle(614);
				if (text != null)
					out.putDefaultKey(614, text);

				element = keyBuilder.buildTyped(615, replacement);
				if (element != null)
					out.putDefaultKey(615, element);

				text = keyBuilder.buildStyle(645);
				if (text != null)
					out.putDefaultKey(645, text);

				element = keyBuilder.buildTyped(647, replacement);
				if (element != null)
					out.putDefaultKey(647, element);

				text = keyBuilder.buildStyle(648);
				if (text != null)
					out.putDefaultKey(648, text);

				element = keyBuilder.buildTyped(649, replacement);
				if (element != null)
					out.putDefaultKey(649, element);

				text = keyBuilder.buildStyle(650);
				if (text != null)
					out.putDefaultKey(650, text);

				element = keyBuilder.buildTyped(656, replacement);
				if (element != null)
					out.putDefaultKey(656, element);

				text = keyBuilder.buildStyle(657);
				if (text != null)
					out.putDefaultKey(657, text);

				ColorElement colorElement = keyBuilder.buildTextNode(629);
				if (colorElement != null)
					out.putDefaultKey(629, colorElement);

				colorElement = keyBuilder.buildTextNode(630);
				if (colorElement != null)
					out.putDefaultKey(630, colorElement);
			}

			// Trace for slot 654: if Key_Comb_Word_1_1 is absent and Key_Cand exists but
			// Area_Cand_Comb_Danzi_Left does not, keyBuilder is cleared and Key_Keyboard builds
			// 654. A missing Key_Cand also ends at Key_Keyboard.
			StyleBuilder combBuilder = elementStyle.findState("Key_Comb_Word_1_1");
			if (combBuilder == null) {
				// 存在左侧单字区域时沿用 Key_Cand 样式, 否则使用 Key_Keyboard
				if (elementStyle.findTemplate("Area_Cand_Comb_Danzi_Left") == null)
					keyBuilder = null;
				if (keyBuilder == null)
					keyBuilder = keyboardBuilder;
			} else {
				keyBuilder = combBuilder;
			}

			if (keyBuilder != null) {
				text = keyBuilder.buildStyle(654);
				if (text != null)
					out.putDefaultKey(654, text);
			}

			// Kept in its own variable because it is also the fallback for slot 625 further down.
			StyleBuilder combWordBuilder = elementStyle.findState("Key_Comb_Word_1");
			if (combWordBuilder != null) {
				element = combWordBuilder.buildTyped(616, replacement);
				if (element != null)
					out.putDefaultKey(616, element);

				text = combWordBuilder.buildStyle(617);
				if (text != null)
					out.putDefaultKey(617, text);
			}

			// No fallback here, so 619 and 620 are set only when Key_Speech_Title exists.
			keyBuilder = elementStyle.findState("Key_Speech_Title");
			if (keyBuilder != null) { 
				text = keyBuilder.buildStyle(619);
				if (text != null)
					out.putDefaultKey(619, text);

				ColorElement span = keyBuilder.buildSpan(620);
				if (span != null)
					out.putDefaultKey(620, span);
			}

			// With neither Key_Speech_Help nor Key_Keyboard, keyBuilder is null and 621, 635 and
			// 655 stay unset.
			keyBuilder = elementStyle.findState("Key_Speech_Help");
			if (keyBuilder == null)
				keyBuilder = keyboardBuilder; 

			if (keyBuilder != null) {
				text = keyBuilder.buildStyle(621);
				if (text != null)
					out.putDefaultKey(621, text);

				text = keyBuilder.buildStyle(635);
				if (text != null)
					out.putDefaultKey(635, text);

				base = keyBuilder.buildTyped(655, replacement);
				// When no typed element builds, 655 still gets a plain ColorElement with gap 21
				// and colour 0. So this slot is always set whenever a builder exists.
				if (base == null) {
					ColorElement speech = new ColorElement();
					base = speech;
					speech.setGap(21);
					speech.setColor(0);
					speech.textSize = 0;
					speech.setWeight(655);
				}
				out.putDefaultKey(655, base);
			}

			// The builder chosen here stays in keyBuilder after this block and supplies the
			// fallback span for slot 626.
			keyBuilder = elementStyle.findState("Key_Speech_Word");
			if (keyBuilder == null)
				keyBuilder = keyboardBuilder;

			if (keyBuilder != null) {
				text = keyBuilder.buildStyle(622);
				if (text != null)
					out.putDefaultKey(622, text);

				base = keyBuilder.buildTyped(631, replacement);
				if (base != null)
					out.putDefaultKey(631, base);

				base = keyBuilder.buildTyped(632, replacement);
				if (base != null)
					out.putDefaultKey(632, base);

				// Slot 636 uses the same choice as 633, but the label branch builds an ElementNode
				// without leftChild, and the colour branch leaves textSize alone.
				base = null;
				if (keyBuilder.overlay != null) {
					ElementTag tag = keyBuilder.overlay.middle;
					if (tag != null) {
						if (tag.getLabel() != null && replacement != null) { 
							ElementNode overlay = new ElementNode();
							overlay.setTarget(replacement.get(tag.getLabel()));
							base = overlay;
						} else if (tag.rawState != 4178531) { 
							ColorElement mask = new ColorElement();
							mask.setColor(tag.rawState);
							base = mask;
						}
						if (base != null)
							base.setWeight(636);
					}
				}
				if (base != null)
					out.putDefaultKey(636, base);

				// Slot 637 takes its text colour from the base middle tag's rawId and is set only
				// when rawId is not 4178531.
				PlainTextElement wordMask = null;
				if (keyBuilder.base != null) {
					ElementTag tag = keyBuilder.base.middle;
					if (tag != null) {
						if (tag.rawId != 4178531) {
							wordMask = new PlainTextElement();
							wordMask.setTextColor(tag.rawId);
						}
					}
				}
				if (wordMask != null)
					out.putDefaultKey(637, wordMask);
			} 
			// Slot 626 takes the bottom node of Area_Speech_Button first. If that template or its
			// bottom node is missing, it uses the speech-word builder's span, with its top byte
			// rewritten.
			base = null;
			KeyRule rule = elementStyle.findTemplate("Area_Speech_Button"); 
			if (rule != null) {
				base = rule.buildBottomNode(626, replacement);
			}
			if (base == null && keyBuilder != null) {
				base = keyBuilder.buildSpan(626);
				if (base != null) {
					ColorElement colorElement = (ColorElement) base;
					// Keeps the low 24 bits and sets the top byte to 0x30, e.g. 0xFF336699 becomes
					// 0x30336699.
					int color = (colorElement.getColor() & 0x00FFFFFF) | 0x30000000;
					colorElement.setColor(color);
				}
			} 
			if (base != null)
				out.putDefaultKey(626, base); 

			// rule now holds Area_Comb and is reused for 625 below; without it, 627, 628 and 625
			// are all left unset.
			rule = elementStyle.findTemplate("Area_Comb"); 
			if (rule != null) {
				ColorElement comb = null;
				// Slots 627 and 628 take the Area_Comb top and bottom tag colours with gap 11. A
				// missing tag, or a rawState equal to 4178531, falls back to the Key_Comb_Word_1
				// span for that slot.
				if (rule.top != null && rule.top.rawState != 4178531) {
					comb = new ColorElement(rule.top.rawState);
					comb.setWeight(627);
					comb.setGap(11);
				}
				if (comb == null) {
					StyleBuilder combFallback = elementStyle.findState("Key_Comb_Word_1");
					if (combFallback != null)
						comb = combFallback.buildSpan(627);
				}
				if (comb != null)
					out.putDefaultKey(627, comb);

				comb = null;
				if (rule.bottom != null && rule.bottom.rawState != 4178531) {
					comb = new ColorElement(rule.bottom.rawState);
					comb.setWeight(628);
					comb.setGap(11);
				}
				if (comb == null) {
					StyleBuilder combFallback = elementStyle.findState("Key_Comb_Word_1");
					if (combFallback != null)
						comb = combFallback.buildSpan(628);
				}
				if (comb != null)
					out.putDefaultKey(628, comb);
			}

			if (rule != null) {
				base = rule.buildBottomNode(625, replacement);
				if (base == null && combWordBuilder != null) {
					base = combWordBuilder.buildSpan(625);
					if (base != null) {
						ColorElement colorElement = (ColorElement) base;
						// Same top-byte rewrite to 0x30 as for slot 626.
						int color = (colorElement.getColor() & 0x00FFFFFF) | 0x30000000;
						colorElement.setColor(color);
					}
				}
			} else
				base = null;

			if (base != null)
				out.putDefaultKey(625, base);

			// Expression and invalid-key states fall back to Key_Keyboard, like the speech states
			// above.
			keyBuilder = elementStyle.findState("Key_Expression");
			if (keyBuilder == null)
				keyBuilder = keyboardBuilder;

			if (keyBuilder != null) {
				base = keyBuilder.buildSelected(623, replacement);
				if (base != null)
					out.putDefaultKey(623, base);

				base = keyBuilder.buildSelected(624, replacement);
				if (base != null)
					out.putDefaultKey(624, base);
			}
			keyBuilder = elementStyle.findState("Key_Invalid");
			if (keyBuilder == null)
				keyBuilder = keyboardBuilder;
			
			if (keyBuilder != null) {
				base = keyBuilder.buildValue(634, replacement);
				if (base != null)
					out.putDefaultKey(634, base);
			}
			// Slots 638, 639 and 641 are first built from elementStyle.fallback.
			BaseElement label = null;
			PlainTextElement text2 = null;
			PlainTextElement icon2 = null;
			if (elementStyle.fallback != null) {
				BaseRule fallbackBuilder = elementStyle.fallback;
				label = fallbackBuilder.buildNode(638, replacement);

				text2 = fallbackBuilder.buildLine(639);
				icon2 = fallbackBuilder.buildLine(641);
			}

			// If any of the three is missing, all three are rebuilt from Key_Keyboard together.
			// Values the fallback did build are replaced, and any that Key_Keyboard cannot build
			// end up unset.
			if ((label == null || text2 == null || icon2 == null) && keyboardBuilder != null) {
				label = keyboardBuilder.buildValue(638, replacement);
				text2 = keyboardBuilder.buildLine(639);
				icon2 = keyboardBuilder.buildLine(641);
			}

			if (label != null) out.putDefaultKey(638, label);
			if (text2 != null) out.putDefaultKey(639, text2);
			if (icon2 != null) out.putDefaultKey(641, icon2);
			ColorElement bar = null;
			// Slot 653 is created when endColor or borderColor differs from 4178531. The other
			// value is written back into elementStyle itself, so the change persists: a missing
			// borderColor takes startColor, and a missing endColor takes borderColor. The bar uses
			// endColor as its colour and borderColor as its textSize.
			if (elementStyle.endColor != 4178531
					|| elementStyle.borderColor != 4178531) {
				bar = new ColorElement();
				if (elementStyle.borderColor == 4178531) {
					elementStyle.borderColor = elementStyle.startColor;
				} else if (elementStyle.endColor == 4178531) {
					elementStyle.endColor = elementStyle.borderColor;
				}
				bar.setColor(elementStyle.endColor);
				bar.textSize = elementStyle.borderColor;
			}
			if (bar != null) {
				bar.setWeight(653);
				out.putDefaultKey(653, bar);
			}
		} 

		if (elementStyle != null && out != null) {
			// Shadow slots are written only when the style has a shadow rule. If its background or
			// top fails to build, fixed default elements replace background, top and below
			// together, which discards any below built from the rule.
			ShadowRule rule = elementStyle.shadow;
			if (rule != null) {
				BaseElement background = rule.buildNode(640, replacement);
				SpacerElement top = rule.buildShadow(643);
				SpacerElement below = rule.buildShadow(652);
				// 创建默认的阴影层
				if (background == null || top == null) {
					top = new SpacerElement(); 
					top.color = -2;
					top.margin = -2;
					top.gravity = -1426063362;
					background = new ColorElement(-1433300591);

					below = new SpacerElement();
					below.color = -2;
				}
				out.putDefaultKey(640, background);
				out.putDefaultKey(643, top);
				out.putDefaultKey(652, below);
			}
		}
	}

}
