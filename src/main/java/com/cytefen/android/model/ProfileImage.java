/*
 * Immutable reference to a profile image, holding an image id and a pixel size. It can be built
 * from a parsed map, a DTO or direct values, and every path goes through the scaling constructor.
 */
package com.cytefen.android.model;

import com.cytefen.android.apiclientprovider.dto.ProfileImageData;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Info about a user profile image.
 */
public final class ProfileImage {

    private final String m_imageId;
    private final int m_width;
    private final int m_height;

    ProfileImage(StructuredObject mapValue, long structuredValueToken) throws IOException{
        // Width and height default to 0 when absent.
        this(JsonUtil.parseStringValue("image id", mapValue, mapValue.getMapFieldValueToken(structuredValueToken, "imageId")),
                JsonUtil.parseIntValue("width", mapValue, mapValue.getMapFieldValueToken(structuredValueToken, "width"), 0),
                JsonUtil.parseIntValue("height", mapValue, mapValue.getMapFieldValueToken(structuredValueToken, "height"), 0));
    }

    public ProfileImage( String imageId, int width, int height ){
        int maxDim = 65535;

        // Scale down proportionally so that the larger side fits in maxDim.
        if( width > height ){
            if( width > maxDim ){
                height = (int)(height * (maxDim / (double)width) );
                width = maxDim;
            }
        }else if( height > maxDim ){
            width = (int)(width * (maxDim / (double)height) );
            height = maxDim;
        }

        m_width = width;
        m_height = height;
        m_imageId = imageId;
    }

    public ProfileImage( ProfileImageData imageData ){
        this( imageData.getImageId(), imageData.getWidth(), imageData.getHeight() );
    }

    public String getImageId(){
        return m_imageId;
    }

    public int getWidth(){
        return m_width;
    }

    public int getHeight(){
        return m_height;
    }
}
