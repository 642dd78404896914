/*
 * Holds an integer width and height and converts it to and from Android Point, Camera.Size,
 * android.util.Size and text such as 1920x1080. It can also travel in a Parcel, where CREATOR
 * builds an empty instance and fills it through readFromParcel.
 */
package com.privenex.taflib.types;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

import com.privenex.taflib.helpers.LangHelper;

import java.util.ArrayList;
import java.util.List;

public class Size implements Parcelable {
    /**
     * toString writes a literal x, so fromString reads back what toString wrote only while this
     * field stays x.
     */
    public static String PARSE_SEPARATOR = "x";
    public int width;
    public int height;

    public static final Creator<Size> CREATOR =
            new Creator<Size>() {
                public Size createFromParcel(Parcel in) {
                    Size result = new Size();
                    result.readFromParcel(in);
                    return result;
                }

                public Size[] newArray(int size) {
                    return new Size[size];
                }
            };

    public Size() {
        width = 0;
        height = 0;
    }

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    public Size(Point p) {
        width = p.x;
        height = p.y;
    }

    public Size(Size s) {
        width = s.width;
        height = s.height;
    }

    public int height() {
        return height;
    }

    public int width() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Overloads Object.equals rather than overriding it, so hash-based collections and calls typed
     * as Object use identity instead.
     */
    public boolean equals(Size size) {
        return (width == size.width) && (height == size.height);
    }

    public static Size fromString(String s){
        return parse(s, PARSE_SEPARATOR);
    }

    /**
     * The separator is a regular expression for String.split, and anything but exactly two tokens
     * yields 0x0: 1920x1080 splits into 1920 and 1080, while 1920 or 1x2x3 give 0x0, as does
     * 1920x, because split drops the trailing empty token.
     */
    public static Size parse(String s, String separator){
        String[] tokens = s.split(separator);
        int w =0, h = 0;
        if (tokens.length == 2){
            w = LangHelper.toInt(tokens[0]);
            h = LangHelper.toInt(tokens[1]);
            return new Size(w , h);
        }
        return new Size(0 , 0);
    }

    public String toString(){
        return width+"x"+height;
    }

    public Point toPoint() {
        return new Point(width, height);
    }

    public void from(Point p) {
        width = p.x;
        height = p.y;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Size fromAndroidSize(android.util.Size s) {
        return new Size(s.getWidth(), s.getHeight());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public android.util.Size toAndroidSize() {
        return new android.util.Size(width, height);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<Size> fromAndroidSizeList(List<android.util.Size> tmpSizes) {
        List<Size> sizeList = new ArrayList<>();

        for (android.util.Size size : tmpSizes) {

            sizeList.add(new Size(size.getWidth(), size.getHeight()));
        }
        return sizeList;
    }


    /**
     * True only when both sides are 0, which is also what parse returns for text that does not
     * split into two tokens.
     */
    public boolean isZero() {
        return (width == 0  && height == 0);
    }

    public void from(Camera.Size size) {
        width = size.width;
        height = size.height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads width then height, the order writeToParcel writes them, so the two methods must change
     * together.
     */
    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

}
