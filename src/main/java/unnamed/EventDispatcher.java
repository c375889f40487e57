/*
 * Receives every canvas key, pointer and storage-card event and routes it to at most one target.
 * AlertDialog comes first, then SelectDialog, then the first active screen. Routing depends on
 * static state shared with worker threads: BaseScreen.busy blocks screens while loading, and
 * cancelable with cancelled lets a right soft key end a load. keyPending and dragging pair each
 * press with its release, so releases are only acted on after a recorded press. Drags count as
 * taps or not through dragging. Exceptions from targets are sent to ErrorReporter instead of
 * escaping into the canvas thread.
 */
package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.lcdui.Font;

/**
 * Sends input to the topmost visible dialog (AlertDialog, then SelectDialog) or else to the first
 * active screen, and renders each frame.
 */
public final class EventDispatcher implements FileSystemListener
{

	public static int frameCount = 0;

	/**
	 * Set by onKeyPressed and cleared by onKeyReleased; a release with no recorded press is
	 * ignored.
	 */
	private boolean keyPending = false;  
	/**
	 * Set by onPointerDragged once the finger moves 5 pixels or more from the press point. It
	 * stops the release from being treated as a tap.
	 */
	private boolean dragging = false;

	public EventDispatcher() {
	}

	/**
	 * Draw order sets the layering: active screen, busy overlay, payment dialog, toast, alert,
	 * select. Only the first active screen is drawn.
	 */
	public static void renderFrame() {
		frameCount++;//记录重绘次数
		// frameCount still advances when there are no screens; screenGraphics is used only after
		// this check.
		if(AppConfig.screens == null)return;
		// The font is reset before every frame so each screen starts from the small system font.
		BaseScreen.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if(AppConfig.screens != null){ //渲染当前UI
			for (int i = 0; i < AppConfig.screens.length; i++) {
				if (AppConfig.screens[i] != null && AppConfig.screens[i].active) {
					try {
						AppConfig.screens[i].render();
					} catch (Exception ex) {
						// A failing screen is logged and skipped so the overlays below still draw.
						ex.printStackTrace();
						String message = "paint:" + AppConfig.screens[i].getClass().getName() + " ex:" + ex;
					}
					// The loop stops after the first active screen even when its render threw, so
					// later screens are never drawn.
					break;
				}
			}
		}
		//渲染等待图标
		if (BaseScreen.busy) {
			// Every frame drawn while loading clears cancelled, so it stays set only after a
			// cancel has turned busy off.
			BaseScreen.cancelled = false;
			// The clip is widened to the full screen first so the overlay is not cut to whatever
			// clip the screen's render left behind.
			BaseScreen.graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
			BaseScreen.drawBusyOverlay();
		}
		// All overlays share one try block, so an exception in one skips the ones after it for
		// this frame and is shown as a toast.
		try {
			
			if (PaymentDialog.visible) { //支付
				PaymentDialog.paintDialog(BaseScreen.graphics);
			}
			Toast.paint(BaseScreen.graphics);
			AlertDialog.paint(BaseScreen.graphics);
			SelectDialog.paint(BaseScreen.graphics);
		} catch (Exception pe) {
			pe.printStackTrace();
			Toast.show((new StringBuffer("control error:")).append(pe.toString()).toString(), 50);
		}
	}

    /** 按键按下，处理功能键（左软键、右软键）并传递给当前组件。
     */
    public final void onKeyPressed(int keyCode) {
        keyPending = true;
        // -7 and -6 are the codes this class treats as the right and left soft keys; their flags
        // are set before any blocking check so the pressed look shows even while loading.
        switch (keyCode) {
            case -7:
                BaseScreen.rightSoftDown = true;
                break;
            case -6:
                BaseScreen.leftSoftDown = true;
                break;
            default:
                break;
        }
        if (BaseScreen.busy) {
            return;
        }
        if (AlertDialog.visible) {
            return;
        }
        if (SelectDialog.visible) {
            return;
        }
        if (AppConfig.screens == null) {
            return;
        }
        // Only the first active screen gets the key; its exceptions are reported, not rethrown.
        for (int i = 0; i < AppConfig.screens.length; i++) {
            // Every loop that delivers input to a screen stops at the first active screen, so only
            // that screen receives the event.
            if (AppConfig.screens[i].active) {
                try {
                    AppConfig.screens[i].handleKey(keyCode);
                } catch (Exception ex) {
                    ErrorReporter.report("<SOFTWARE_ERROR>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel + "|licenceid:" + AppConfig.licenceId + "|device_type:" + AppConfig.deviceType.replace('|', '_') + "|uid:" + AppConfig.userId + "|error_desc:" + ex.toString());
                }
                break;
            }
        }
    }

    /** 按键释放，清除软键状态，交给对话框或当前组件处理。
     */
    public final void onKeyReleased(int keyCode) {
        try {
            // Only the first release after a press is processed; keyPending is cleared right away.
            if (!keyPending) {
                return;
            }
            keyPending = false;
            switch (keyCode) {
                case -7:
                    BaseScreen.rightSoftDown = false;
                    break;
                case -6:
                    BaseScreen.leftSoftDown = false;
                    break;
                default:
                    break;
            }
            // AlertDialog takes releases even while loading; SelectDialog and screens get them
            // only when not loading.
            if (AlertDialog.visible) {
                AlertDialog.handleKey(keyCode);
                return;
            }
            if (!BaseScreen.busy) {
                if (SelectDialog.visible) {
                    SelectDialog.handleKey(keyCode);
                    return;
                }
                if (AppConfig.screens == null) {
                    return;
                }
                for (int i = 0; i < AppConfig.screens.length; i++) {
                    if (AppConfig.screens[i].active) {
                        AppConfig.screens[i].handleKeyReleased(keyCode);
                        return;
                    }
                }

                return;
            }
            // While loading, only a right soft key (-7) release cancels, and only when cancelable;
            // it clears busy and sets cancelled.
            if (!BaseScreen.cancelable) {
                return;
            }
            // Any other key released while loading does nothing.
            if (keyCode == -7) {
                BaseScreen.busy = false;
                BaseScreen.cancelled = true;
            }
            return;
        } catch (Exception e) {
            ErrorReporter.report("<SOFTWARE_ERROR>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel + "|licenceid:" + AppConfig.licenceId + "|device_type:" + AppConfig.deviceType.replace('|', '_') + "|uid:" + AppConfig.userId + "|error_desc:" + e.toString());
        }
    }

    /** 手指按下，检测软键区域，传递坐标给组件。
     */
    public final void onPointerPressed(int x, int y) {
        try {
            // The bottom 25 pixels count as the soft key bar, with 100-pixel zones at each side.
            // On a 176-pixel-wide screen both zones cover x from 77 to 99, so both flags can be
            // set by one press.
            if (y > Assets.screenHeight - 25) {
                if (x < 100) {
                    BaseScreen.leftSoftDown = true;
                }
                if (x > Assets.screenWidth - 100) {
                    BaseScreen.rightSoftDown = true;
                }
            }
            // Dialogs get presses even while loading, and then the screen's start point is not
            // updated.
            if (AlertDialog.visible) {
                AlertDialog.pointerPressed(x, y);
                return;
            }
            if (SelectDialog.visible) {
                SelectDialog.pointerPressed(x, y);
                return;
            }
            if (!BaseScreen.busy) {
                // dragging is reset on each press so the tap test in onPointerReleased starts
                // fresh. Presses during loading reach no screen.
                dragging = false;
                if (AppConfig.screens == null) {
                    return;
                }
                for (int i = 0; i < AppConfig.screens.length; i++) {
                    if (AppConfig.screens[i].active) {
                        // The start point saved here is what onPointerDragged and
                        // onPointerReleased measure movement against.
                        AppConfig.screens[i].touchStartX = x;
                        AppConfig.screens[i].touchStartY = y;
                        AppConfig.screens[i].pointerPressed(x, y);
                        return;
                    }
                }

                return;
            }
        } catch (Exception e) {
            ErrorReporter.report("<SOFTWARE_ERROR>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel + "|licenceid:" + AppConfig.licenceId + "|device_type:" + AppConfig.deviceType.replace('|', '_') + "|uid:" + AppConfig.userId + "|error_desc:" + e.toString());
        }
    }
	
	public final void onPointerReleased(int x, int y)
	{
	   try{
		// Both soft-key flags are cleared on every release, whatever target handles it.
		BaseScreen.leftSoftDown = false;
		BaseScreen.rightSoftDown = false;
		if(AlertDialog.visible){
			AlertDialog.pointerReleased(x, y);
			return;
		}
		if(SelectDialog.visible){
			SelectDialog.pointerReleased(x, y);
		   return;
		}

		if (BaseScreen.busy) {
			// While loading, a release in the bottom-right 100 by 25 pixel corner cancels, but
			// only when cancelable, just like releasing the -7 key.
			if (y > Assets.screenHeight - 25 && x > Assets.screenWidth - 100) {
				if(!BaseScreen.cancelable)return;
				BaseScreen.busy = false;
				BaseScreen.cancelled = true;
			}
			return;
		}
		if(AppConfig.screens == null)return;
		for (int i = 0; i < AppConfig.screens.length; i++) {
			if (AppConfig.screens[i].active) {
				AppConfig.screens[i].touchX = x;
				AppConfig.screens[i].touchY = y;
				// A release counts as a tap when no drag was flagged and it lies under 20 pixels
				// from the press point on both axes. For example, a press at (50,60) and a release
				// at (60,70) is a tap. If consumeTap returns true the screen's pointerReleased is
				// skipped.
				if (!dragging && Math.abs(AppConfig.screens[i].touchX - AppConfig.screens[i].touchStartX) < 20 && Math.abs(AppConfig.screens[i].touchY - AppConfig.screens[i].touchStartY) < 20
				 && AppConfig.screens[i].consumeTap(x, y)) {
					return;
				}
				AppConfig.screens[i].pointerReleased(x, y);
				return;
			}
		}

	   }catch(Exception e){
		 ErrorReporter.report("<SOFTWARE_ERROR>version:DM3.6.0.00_J2ME_000X000|channel:"+AppConfig.channel+"|licenceid:"+AppConfig.licenceId+"|device_type:"+AppConfig.deviceType.replace('|','_')+"|uid:"+AppConfig.userId+"|error_desc:"+e.toString());
	   }
	}

	public final void onPointerDragged(int x, int y)
	{
	   try{
		// Drags are not checked against busy or dialogs; they go straight to the active screen.
		if(AppConfig.screens == null)return;
		for(int i = 0; i < AppConfig.screens.length; i++)
		{
			if(AppConfig.screens[i].active)
			{
				// The drag threshold is 5 pixels on either axis. A move from (50,60) to (53,64)
				// leaves dragging false, while (50,66) sets it.
				if(Math.abs(AppConfig.screens[i].touchStartX - x) >= 5 || Math.abs(AppConfig.screens[i].touchStartY - y) >= 5)
				{
					dragging = true;
				}
				AppConfig.screens[i].pointerDragged(x, y);
			return;
			}
		}

	   }
	   catch(Exception e)
	   {
			ErrorReporter.report("<SOFTWARE_ERROR>version:DM3.6.0.00_J2ME_000X000|channel:"+AppConfig.channel+"|licenceid:"+AppConfig.licenceId+"|device_type:"+AppConfig.deviceType.replace('|','_')+"|uid:"+AppConfig.userId+"|error_desc:"+e.toString());
	   }
	}
	//存储卡状态改变：1 移除，0 插入

	public final void rootChanged(int state, String rootName) {
		// In the file-connection listener interface, 1 and 0 are the root-removed and root-added
		// states. Other values show no toast.
		if (state == 1) {
			Toast.show("储存卡已被移出,部分功能可能会受到影响,请您尽快检查储存卡情况.", 50);
		}
		if (state == 0) {

			Toast.show("储存卡插入", 50);

		}
		// AppConfig.refresh runs on every root change, including states that showed no toast.
		AppConfig.refresh();
	}
	
	
	
}
