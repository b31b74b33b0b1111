package com.torberia.library.shelf.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.torberia.library.shelf.views.LibraryView;

/**
 * 用加速度计和地磁传感器算出手机朝向（方位角，0-360，正北为 0），让书架图跟着转。
 * quadrant 是方位角所在象限（0-3），trueQuadrant 是加上图书馆朝向偏角（LibraryView.ROTATION_OFFSET）后的象限
 */
public class ShelfCompassController implements SensorEventListener {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public interface OrientationListener {
        void onOrientationChanged(float degree, int trueQuadrant, int quadrant);
    }

    private final SensorManager sensorManager;
    private View compassView;
    private TextView debugView;
    private OrientationListener orientationListener;
    private float[] gravity;
    private float[] geomagnetic;
    private int degree;

    public ShelfCompassController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCompassView(View compassView) {
        this.compassView = compassView;
    }

    public void setDebugView(TextView debugView) {
        this.debugView = debugView;
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void start() {
        if (sensorManager == null) return;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (magnetic != null) sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    /**
     * @return 最近一次的方位角（度）
     */
    public int getDegree() {
        return degree;
    }

    /**
     * 方位角换成八个方向之一，如 90 -> "东"
     */
    public static String toDirection(int degree) {
        int normalized = ((degree % 360) + 360) % 360;
        return DIRECTIONS[((normalized + 22) / 45) % 8];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
        if (gravity == null || geomagnetic == null) return;
        float[] rotationMatrix = new float[9];
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        float azimuth = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        degree = (int) azimuth;
        if (compassView != null) compassView.setRotation(-azimuth);
        if (debugView != null) debugView.setText(degree + "° " + toDirection(degree));
        if (orientationListener != null) {
            int quadrant = (int) (azimuth / 90) % 4;
            int trueQuadrant = (int) (((azimuth + LibraryView.ROTATION_OFFSET) % 360f) / 90) % 4;
            orientationListener.onOrientationChanged(azimuth, trueQuadrant, quadrant);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
