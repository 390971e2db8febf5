/*
 * Gathers each camera's capabilities and drives zoom and flash through the legacy
 * android.hardware.Camera API. Newer or hidden methods are reached through reflection, so the same
 * code runs where they are absent. The static initializer resolves every reflective Method handle
 * and the hardware service proxy once, and later calls check those fields for null and fall back.
 * loadCameraConfig opens each camera in turn, fills an IllusionOption with sorted picture and
 * preview sizes, a default preview index, zoom labels and flash support, then releases it.
 * openCamera, setZoom and setFlashMode then act on a live camera using these options and handles.
 */
package com.ralvovex.camera2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvovex.camera.IllusionOption;
import com.ralvovex.camera.IllusionList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public final class CameraHelper {
    /**
     * Proxy for the system hardware service, obtained through ServiceManager.getService and
     * IHardwareService$Stub.asInterface; it is null when any step of that lookup fails, and
     * setFlashlight calls through it.
     */
    private static Object iHardwareService;
    /**
     * Looked up only when iHardwareService is non-null; loadCameraConfig requires it before
     * marking a camera as hardwareFlash.
     */
    private static Method iHardwareService_setFlashEnabledMethod;
    /**
     * Each of these reflective handles stays null when the platform lacks the method, and every
     * caller checks for null (or catches the failure) before relying on it.
     */
    private static Method camera_getNumberOfCamerasMethod;
    private static Method camera_openByIdMethod;
    private static Method camera_parameters_isZoomSupportedMethod;
    private static Method camera_parameters_getMaxZoomMethod;
    private static Method camera_parameters_getZoomRatiosMethod;
    private static Method camera_parameters_setZoomMethod;
	
	static {
		// Each lookup has its own try block, so one missing method leaves only its own field null.
		try {
			camera_getNumberOfCamerasMethod = Camera.class.getMethod(
					"getNumberOfCameras", new Class[0]);
		} catch (NoSuchMethodException nsme) {
		}
		try {
			camera_openByIdMethod = Camera.class.getMethod("open",
					Integer.TYPE);
		} catch (NoSuchMethodException nsme) {
		}
		try {
			camera_parameters_isZoomSupportedMethod = Camera.Parameters.class
					.getMethod("isZoomSupported", new Class[0]);
		} catch (NoSuchMethodException nsme) {
		}
		try {
			camera_parameters_getMaxZoomMethod = Camera.Parameters.class
					.getMethod("getMaxZoom", new Class[0]);
		} catch (NoSuchMethodException nsme) {
		}
		try {
			camera_parameters_getZoomRatiosMethod = Camera.Parameters.class
					.getMethod("getZoomRatios", new Class[0]);
		} catch (NoSuchMethodException nsme) {
		}
		try {
			camera_parameters_setZoomMethod = Camera.Parameters.class
					.getMethod("setZoom", new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException nsme) {
		}
		// The chain runs getService("hardware") to get a binder, then Stub.asInterface to wrap it;
		// a missing class, missing method or failed call at any step leaves hwBinder null.
		Class serviceManagerClass = findClass("android.os.ServiceManager");
		Object hwBinder;
		if (serviceManagerClass == null) {
			hwBinder = null;
		} else {
			Method getServiceMethod = findMethod(serviceManagerClass,
					"getService", new Class[] { String.class });
			if (getServiceMethod == null) {
				hwBinder = null;
			} else {
				Object hardwareBinder = invokeSafely(getServiceMethod, null,
						new Object[] { "hardware" });
				if (hardwareBinder == null) {
					hwBinder = null;
				} else {
					Class iHardwareServiceStubClass = findClass("android.os.IHardwareService$Stub");
					if (iHardwareServiceStubClass == null) {
						hwBinder = null;
					} else {
						Method asInterfaceMethod = findMethod(
								iHardwareServiceStubClass, "asInterface",
								new Class[] { IBinder.class });
						if (asInterfaceMethod == null) {
							hwBinder = null;
						} else {
							hwBinder = invokeSafely(asInterfaceMethod, null,
									new Object[] { hardwareBinder });
						}
					}
				}
			}
		}
		iHardwareService = hwBinder;
		if (iHardwareService == null) {
			iHardwareService_setFlashEnabledMethod = null;
		} else {
			// Searched on the runtime class of the proxy object returned by asInterface.
			iHardwareService_setFlashEnabledMethod = findMethod(
					iHardwareService.getClass(), "setFlashlightEnabled",
					new Class[] { Boolean.TYPE });
		}
		// The log line tests whether the service was found, not whether setFlashlightEnabled was
		// found.
		if (iHardwareService != null) {
			Log.i("vid", "iHardwareService_setFlashEnabledMethod TRUE");
		} else {
			Log.i("vid", "iHardwareService_setFlashEnabledMethod FALSE");
		}
	}
	
    /**
     * Returns getNumberOfCameras() when that method exists, otherwise 1; a failing reflective call
     * also gives 1, so loadCameraConfig still probes camera 0.
     */
    private static int countCameras() {
        int numberOfCameras;
        if (camera_getNumberOfCamerasMethod != null) {
            try {
                numberOfCameras = (Integer) camera_getNumberOfCamerasMethod
                        .invoke(null, new Object[]{});
            } catch (Exception e) {
                e.printStackTrace();
                numberOfCameras = 1;
            }
            Log.i("vid", "API 9+ -> number of cameras:" + numberOfCameras);
        } else {
            numberOfCameras = 1;
            Log.i("vid", "API <9 -> number of cameras:" + numberOfCameras);
        }
        return numberOfCameras;
    }
	
    /**
     * Returns the index of the preview size whose area is closest to a target picked from the
     * window width: up to 480 gives 320x240, up to 854 gives 480x320, anything wider gives
     * 640x480. The scan runs from the last (smallest, since getPreviewSizes sorts largest first)
     * entry upward, and only a strictly smaller delta replaces the best, so the smaller of two
     * equally close sizes wins. An exact width and height match stops early. Example: window
     * 800x480 targets 153600; for sizes 1280x720, 640x480, 320x240 the deltas are 768000, 153600,
     * 76800, so index 2 is returned.
     */
    private static int chooseDefaultPreview(
            Vector previewSizes, int windowWidth, int windowHeight) {
        int defaultWidth = 0;
        int defaultHeight = 0;
        if (windowWidth <= 480) {
            defaultWidth = 320;
            defaultHeight = 240;
        } else if (windowWidth <= 854) {
            defaultWidth = 480;
            defaultHeight = 320;
        } else {
            defaultWidth = 640;
            defaultHeight = 480;
        }
        int windowArea = Math.abs(windowWidth * windowHeight);
        // If no size comes within the bound, this initial value returns the last, smallest entry.
        int defaultIndex = previewSizes.size() - 1;
        // Only sizes whose area differs from the default by less than the window area are considered
        int bestDelta = windowArea;
        for (int i = previewSizes.size() - 1; i >= 0; i--) {
            Point currentSize = (Point) previewSizes.elementAt(i);
            int delta = Math.abs(
                    currentSize.x * currentSize.y - defaultWidth * defaultHeight);
            if (delta < bestDelta) {
                bestDelta = delta;
                defaultIndex = i;
                if (currentSize.x == defaultWidth
                        && currentSize.y == defaultHeight) {
                    break;
                }
            }
        }
        Point defaultPreview = (Point) previewSizes.elementAt(defaultIndex);
        Log.i("vid", "Default preview " + defaultPreview.x + "x" + defaultPreview.y);
        return defaultIndex;
    }
	
	/**
	 * Stops and releases any camera passed in, then opens the one at cameraList.selectedIndex.
	 * Index 0 uses the no-argument Camera.open(), other indices use the reflective open(int), and
	 * an exception there falls back to Camera.open(). Callers must keep the returned instance,
	 * because the argument has been released.
	 */
	public static Camera openCamera(Camera camera,
			IllusionList cameraList) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			Log.i("vid", "openCamera:cameraStopped");
		}
		if (cameraList.selectedIndex == 0) {
			camera = Camera.open();
		} else
			try {
				if (camera_openByIdMethod != null)
					camera = (Camera) camera_openByIdMethod
							.invoke(
									null,
									new Object[] { Integer
											.valueOf(cameraList.selectedIndex) });
			} catch (Exception e) {
				camera = Camera.open();
			}
		return camera;
	}
    
    /**
     * Builds one IllusionOption per camera, opening and releasing each camera in turn. If camera 0
     * cannot be opened, openFailed is set and the list is returned without options, although count
     * is still set.
     */
    public static IllusionList loadCameraConfig(Context context,
            int windowWidth, int windowHeight) {
        IllusionList cameraConfig = new IllusionList();
        cameraConfig.selectedIndex = 0;
        cameraConfig.openFailed = false;
        int numberOfCameras = countCameras();
        cameraConfig.count = numberOfCameras;
        // Each camera is released at the end of its iteration, before the next id is opened.
        for (int id = 0; id < numberOfCameras; id++) {
            Camera camera = null;
            IllusionOption cameraOptions = new IllusionOption();
            // Camera 0 is recorded as not mirrored; other ids are marked mirrored only when the
            // reflective open succeeds.
            if (id == 0) {
                try {
                    camera = Camera.open();
                    cameraOptions.mirror = false;
                } catch (Exception e) {
                    cameraConfig.openFailed = true;
                    break;
                }
            } else {
                try {
                    if (camera_openByIdMethod != null) {
                        camera = (Camera) camera_openByIdMethod
                                .invoke(null, new Object[] {id});
                        cameraOptions.mirror = true;
                    }
                } catch (Exception e) {
                    // This fallback opens the default camera, so this entry then holds camera 0's
                    // capabilities.
                    camera = Camera.open();
                }
            }
            cameraOptions.zoomSupported = isZoomSupported(camera);
            if (cameraOptions.zoomSupported) {
                cameraOptions.maxZoom = getMaxZoom(camera);
                // Ratios are in hundredths, so 150 is shown as "1.5x". There are maxZoom + 1
                // labels, one for each zoom step from 0 to maxZoom.
                List zoomRatios = getZoomRatios(camera);
                // The pattern drops trailing zeros: ratio 100 becomes "1x" and 133 becomes
                // "1.33x".
                DecimalFormat df = new DecimalFormat("###.##");
                cameraOptions.zoomLabels =
                        new String[cameraOptions.maxZoom + 1];
                for (int i = 0; i < cameraOptions.maxZoom + 1; i++) {
                    if (zoomRatios != null) {
                        cameraOptions.zoomLabels[i] =
                                df.format(
                                        ((Integer) zoomRatios.get(i))
                                        .intValue() / 100.0) + "x";
                    } else {
                        // Without a ratio list the camera is reported as not zoomable, even though
                        // isZoomSupported returned true.
                        cameraOptions.zoomSupported = false;
                        break;
                    }
                }
            }
            cameraOptions.pictureSizes = getPictureSizes(camera);
            // Index 0 is the largest picture size, because getPictureSizes sorts largest first.
            cameraOptions.pictureIndex = 0;
            cameraOptions.previewSizes = getPreviewSizes(camera);
            Vector previewSizes = cameraOptions.previewSizes;
            cameraOptions.getPictureSize();
            int defaultPreviewIndex = chooseDefaultPreview(previewSizes,
                    windowWidth, windowHeight);
            cameraOptions.defaultPreviewIndex = defaultPreviewIndex;
            // Both indices start at the computed default preview size.
            cameraOptions.previewIndex = defaultPreviewIndex;
            cameraOptions.flashMode = 0;
            List supportedFlashModes =
                    camera.getParameters().getSupportedFlashModes();
            Log.i("vid", "supported flash: " + supportedFlashModes);
            // A null mode list means the parameters report no flash modes. Flash is then claimed
            // only for camera 0, only when the system flash feature or the model check passes, and
            // only when the hardware service method was found. In that case setFlashMode switches
            // it through the service.
            if (supportedFlashModes == null) {
                Log.i("vid", "Feature " + context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
                Log.i("vid", "Build " + Build.MODEL);
                boolean hasFlash =
                        context.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                                || Build.MODEL.contains("X10");
                if (hasFlash && iHardwareService_setFlashEnabledMethod != null && id == 0) {
                    cameraOptions.hasFlash = true;
                    cameraOptions.hardwareFlash = true;
                } else {
                    cameraOptions.hasFlash = false;
                }
                cameraOptions.flashOnSupported = cameraOptions.flashAutoSupported = cameraOptions.torchSupported = false;
            } else {
                // flashOnSupported, flashAutoSupported and torchSupported record support for ON,
                // AUTO and TORCH, and hasFlash is set if any of them is supported.
                cameraOptions.flashOnSupported =
                        supportsFlashMode(Parameters.FLASH_MODE_ON, supportedFlashModes);
                cameraOptions.flashAutoSupported =
                        supportsFlashMode(Parameters.FLASH_MODE_AUTO, supportedFlashModes);
                cameraOptions.torchSupported =
                        supportsFlashMode(Parameters.FLASH_MODE_TORCH, supportedFlashModes);
                // All three flags are already computed, so the non-short-circuit | gives the same
                // result as ||.
                if (cameraOptions.flashOnSupported | cameraOptions.flashAutoSupported | cameraOptions.torchSupported) {
                    cameraOptions.hasFlash = true;
                } else {
                    cameraOptions.hasFlash = false;
                }
            }
            cameraConfig.cameras.add(cameraOptions);
            // Released only after every query on this camera is finished.
            camera.release();
        }
        return cameraConfig;
    }
	
	/**
	 * Returns the named class, or null when it is absent; unexpected runtime errors are logged and
	 * also give null, which lets the static initializer chain lookups with plain null checks.
	 */
	private static Class findClass(String className) {
		Class found;
		try {
			found = Class.forName(className);
		} catch (ClassNotFoundException e) {
			found = null;
		} catch (RuntimeException e) {
			Log.w("vid", "Unexpected error while finding class " + className,
					e);
			found = null;
		}
		return found;
	}
	
	/**
	 * Returns the method's result, or null on an access failure, on an exception thrown by the
	 * target (logged with its cause) or on any runtime error. A null method raises
	 * NullPointerException inside the try, so it also yields null. A null result therefore cannot
	 * be told apart from a method that returned null or void. The receiver parameter is reused to
	 * hold the result.
	 */
	private static Object invokeSafely(Method method, Object receiver,
			Object[] args) {
		try {
			receiver = method.invoke(receiver, args);
		} catch (IllegalAccessException e) {
			Log.w("vid", "Unexpected error while invoking " + method,
					e);
			receiver = null;
		} catch (InvocationTargetException e) {
			Log.w("vid", "Unexpected error while invoking " + method,
					e.getCause());
			receiver = null;
		} catch (RuntimeException e) {
			Log.w("vid", "Unexpected error while invoking " + method,
					e);
			receiver = null;
		}
		return receiver;
	}
	
	/**
	 * Uses getMethod, so only public methods are found, inherited ones included; a missing method
	 * or a runtime error gives null.
	 */
	private static Method findMethod(Class clazz, String name, Class[] args) {
		Method method;
		try {
			method = clazz.getMethod(name, args);
		} catch (NoSuchMethodException e) {
			method = null;
		} catch (RuntimeException e) {
			Log.w("vid", "Unexpected error while finding method " + name,
					e);
			method = null;
		}
		return method;
	}
    
// Gets all the supported preview sizes, largest area first.
    private static Vector getPreviewSizes(Camera camera) {
        Vector supportedPreviewSizes = new Vector();
        List fullSupportedPreviewSizes =
                camera.getParameters().getSupportedPreviewSizes();
        // Selection sort: each pass finds the largest remaining area, appends it as a Point and
        // removes it from the list. Only a strictly larger area replaces the pick, so among equal
        // areas the earliest entry goes first.
        while (!fullSupportedPreviewSizes.isEmpty()) {
            // Because pos starts at 0, an entry is removed on every pass even when all remaining
            // areas are zero, so the loop always ends.
            int maxArea = 0;
            int pos = 0;
            for (int i = 0; i < fullSupportedPreviewSizes.size(); i++) {
                Camera.Size size = (Camera.Size) fullSupportedPreviewSizes.get(i);
                if (size.width * size.height > maxArea) {
                    maxArea = size.width * size.height;
                    pos = i;
                }
            }
            Point bestSize =
                    new Point(
                            ((Camera.Size) fullSupportedPreviewSizes.get(pos)).width,
                            ((Camera.Size) fullSupportedPreviewSizes.get(pos)).height);
            supportedPreviewSizes.add(bestSize);
            fullSupportedPreviewSizes.remove(pos);
        }
        return supportedPreviewSizes;
    }
    
    /**
     * Applies a zoom step through the reflective setZoom and then writes the parameters back,
     * since changes to a Parameters object take effect only through setParameters. Without
     * setZoom, or when any step throws, nothing changes.
     */
    public static void setZoom(Camera camera, int cameraZoom) {
        try {
            if (camera_parameters_setZoomMethod != null) {
                Camera.Parameters parameters = camera.getParameters();
                camera_parameters_setZoomMethod.invoke(parameters,
                        new Object[] {cameraZoom});
                camera.setParameters(parameters);
                Log.i("vid", "Set zoom: " + cameraZoom);
            }
        } catch (Exception e) {
        }
    }

    /**
     * TORCH support uses the flash mode parameter. Otherwise, hardwareFlash cameras switch the light
     * through the hardware service. Parameters are written back in both cases.
     */
    public static void setFlashMode(IllusionOption cameraOptions,
            Camera camera, boolean flash) {
        Camera.Parameters parameters = camera.getParameters();
        if (cameraOptions.torchSupported) {
            if (flash) {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            }
        } else if (cameraOptions.hardwareFlash) {
            if (flash) {
                setFlashlight(true);
            } else {
                setFlashlight(false);
            }
        }
        camera.setParameters(parameters);
    }
    
    /**
     * Checks only the service; if setFlashlightEnabled was not found, invokeSafely catches the
     * resulting exception and returns null.
     */
    private static void setFlashlight(boolean enable) {
        if (iHardwareService != null) {
            invokeSafely(iHardwareService_setFlashEnabledMethod,
                    iHardwareService, new Object[] { enable });
        }
    }

    /**
     * Returns true only if the given flash mode is in the supported list.
     */
    private static boolean supportsFlashMode(String flashMode, List supportedFlashModes) {
        // indexOf compares with equals, so the mode string must match a list entry exactly.
        return supportedFlashModes != null && 
                supportedFlashModes.indexOf(flashMode) >= 0;
    }

    // Gets all the supported picture sizes, largest area first.
    private static Vector getPictureSizes(Camera camera) {
        Vector supportedPictureSizes = new Vector();
        List fullSupportedPictureSizes =
                camera.getParameters().getSupportedPictureSizes();
        // Same selection sort as getPreviewSizes, applied to the supported picture sizes.
        while (!fullSupportedPictureSizes.isEmpty()) {
            int maxArea = 0;
            int pos = 0;
            for (int i = 0; i < fullSupportedPictureSizes.size(); i++) {
                Camera.Size size = (Camera.Size) fullSupportedPictureSizes.get(i);
                if (size.width * size.height > maxArea) {
                    maxArea = size.width * size.height;
                    pos = i;
                }
            }
            Point bestSize =
                    new Point(
                            ((Camera.Size) fullSupportedPictureSizes.get(pos)).width,
                            ((Camera.Size) fullSupportedPictureSizes.get(pos)).height);
            supportedPictureSizes.add(bestSize);
            fullSupportedPictureSizes.remove(pos);
        }
        return supportedPictureSizes;
    }
    
    /**
     * False when isZoomSupported is unavailable or the call throws.
     */
    private static boolean isZoomSupported(Camera camera) {
        boolean supported = false;
        try {
            if (camera_parameters_isZoomSupportedMethod != null) {
                supported = ((Boolean) camera_parameters_isZoomSupportedMethod
                        .invoke(camera.getParameters(),
                                new Object[] {})).booleanValue();
            }
        } catch (Exception e) {
            supported = false;
        }
        Log.i("vid", "zoom available: " + supported);
        return supported;
    }

    /**
     * Gives 0 when getMaxZoom is unavailable or fails; loadCameraConfig then builds a single zoom
     * label.
     */
    private static int getMaxZoom(Camera camera) {
        int maxZoom = 0;
        try {
            if (camera_parameters_getMaxZoomMethod != null) {
                maxZoom = ((Integer) camera_parameters_getMaxZoomMethod
                        .invoke(camera.getParameters(),
                                new Object[] {})).intValue();
            }
        } catch (Exception e) {
            return maxZoom;
        }
        return maxZoom;
    }
    
    /**
     * Gives null when getZoomRatios is unavailable or fails, which loadCameraConfig treats as no
     * zoom. Otherwise loadCameraConfig reads entries 0 through maxZoom.
     */
    private static List getZoomRatios(Camera camera) {
        List zoomRatios = null;
        try {
            if (camera_parameters_getZoomRatiosMethod != null) {
                zoomRatios = (List) camera_parameters_getZoomRatiosMethod
                        .invoke(camera.getParameters(),
                                new Object[] {});
            }
        } catch (Exception e) {
            return zoomRatios;
        }
        return zoomRatios;
    }
}
