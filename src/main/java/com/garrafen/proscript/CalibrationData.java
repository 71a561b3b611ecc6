/*
 * Holds one device calibration record of seventeen values and converts it to and from JSON with
 * Gson. The values are a type code, a calibrated flag, rotation scale/sine/cosine values, a
 * calibrated width and height, and local and host multiplier/offset pairs. The String constructor
 * parses JSON into a temporary instance and copies its fields through setPrivates, which the
 * private constructor also uses; getJSONCalibrationBlob writes the current fields back out. Gson
 * maps fields to keys by field name through reflection, so the field names are the JSON format.
 * Renaming a field stops stored blobs from filling it.
 */
package com.garrafen.proscript;

import com.google.gson.Gson;

/**
 * Proscript Calibration Data.
 */
public class CalibrationData
{
    /**
     * A short, but Gson reads and writes it as a plain JSON number like the int fields.
     */
    private short calibrationType;
    /**
     * This flag has no setter, so only the two field-copying constructors or Gson can set it.
     */
    private boolean isCalibrated;
    /**
     * The scale and *Scaled values are kept as raw ints. No arithmetic on them happens in this
     * class, so their meaning and units depend entirely on whatever produced the record.
     */
    private int rotationScale;
    private int localMultiplierScale;
    private int hostMultiplierScale;
    private int rotationSINScaled;
    private int rotationCOSScaled;
    private int localWidthCalibrated;
    private int localHeightCalibrated;
    private int localXMultiplierScaled;
    private int localXOffset;
    private int localYMultiplierScaled;
    private int localYOffset;
    private int hostXMultiplierScaled;
    private int hostXOffset;
    private int hostYMultiplierScaled;
    private int hostYOffset;


    /**
     * Constructs a new CalibrationData instance.
     * @param calibrationType Calibration Type.
     * @param isCalibrated Calibration status.
     * @param rotationScale Rotation scale.
     * @param localMultiplierScale Local multiplier scale.
     * @param hostMultiplierScale Host multiplier scale.
     * @param rotationSINScaled Scaled size of rotation SIN value.
     * @param rotationCOSScaled Scaled rotations size of COS value.
     * @param localWidthCalibrated Size of the width once calibrated.
     * @param localHeightCalibrated Size of the height once calibrated.
     * @param localXMultiplierScaled localXMultiplierScaled.
     * @param localXOffset localXOffset.
     * @param localYMultiplierScaled localYMultiplierScaled.
     * @param localYOffset localYOffset.
     * @param hostXMultiplierScaled hostXMultiplierScaled.
     * @param hostXOffset hostXOffset.
     * @param hostYMultiplierScaled hostYMultiplierScaled.
     * @param hostYOffset hostYOffset.
     */
    private CalibrationData(
        short calibrationType, 
        boolean isCalibrated,
        int rotationScale, 
        int localMultiplierScale, 
        int hostMultiplierScale, 
        int rotationSINScaled, 
        int rotationCOSScaled, 
        int localWidthCalibrated, 
        int localHeightCalibrated, 
        int localXMultiplierScaled, 
        int localXOffset, 
        int localYMultiplierScaled, 
        int localYOffset, 
        int hostXMultiplierScaled, 
        int hostXOffset, 
        int hostYMultiplierScaled, 
        int hostYOffset
        )
    {
        // Routing through setPrivates keeps a single assignment path for both the private and the
        // JSON constructor.
        this.setPrivates(
            calibrationType, 
            isCalibrated, 
            rotationScale, 
            localMultiplierScale, 
            hostMultiplierScale, 
            rotationSINScaled, 
            rotationCOSScaled, 
            localWidthCalibrated, 
            localHeightCalibrated, 
            localXMultiplierScaled, 
            localXOffset, 
            localYMultiplierScaled, 
            localYOffset, 
            hostXMultiplierScaled, 
            hostXOffset, 
            hostYMultiplierScaled,
            hostYOffset
            );
    }

    /**
     * Constructs a new CalibrationData instance.
     * @param jsonStr JSON formatted String representing configuration data.
     */
    public CalibrationData(
        String jsonStr
        )
    {
        // A default Gson: every non-static, non-transient field is matched by its exact name, and
        // no custom adapters are used.
        Gson gson = new Gson();

        // Gson builds a separate instance with the public no-arg constructor and sets its fields
        // reflectively. Keys absent from the JSON leave 0 or false, and unknown keys are ignored.
        // For example, {"calibrationType":2,"isCalibrated":true} yields type 2, calibrated true
        // and the other fifteen values 0. A null jsonStr makes fromJson return null, so the next
        // statement throws NullPointerException. Malformed JSON makes Gson throw
        // JsonSyntaxException before any field here is set.
        CalibrationData calibrationData = gson.fromJson(jsonStr, CalibrationData.class);

        // A constructor cannot replace this with the parsed object, so each parsed value is copied
        // across. That leaves this instance holding the same values as the temporary one.
        this.setPrivates(calibrationData.calibrationType,
           calibrationData.isCalibrated,
           calibrationData.rotationScale,
           calibrationData.localMultiplierScale,
           calibrationData.hostMultiplierScale,
           calibrationData.rotationSINScaled,
           calibrationData.rotationCOSScaled,
           calibrationData.localWidthCalibrated,
           calibrationData.localHeightCalibrated,
           calibrationData.localXMultiplierScaled,
           calibrationData.localXOffset,
           calibrationData.localYMultiplierScaled,
           calibrationData.localYOffset,
           calibrationData.hostXMultiplierScaled,
           calibrationData.hostXOffset,
           calibrationData.hostYMultiplierScaled,
           calibrationData.hostYOffset
           );
    }

    /**
     * Constructs a new CalibrationData instance.
     */
    public CalibrationData()
    {
        
    }

    /**
     * Returns the JSON formatted Calibration Data
     * @return JSON formatted String representing internal data.
     */
    public String getJSONCalibrationBlob()
    {
        // A fresh default Gson, matching the one the String constructor uses, so both sides agree
        // on field names.
        Gson gson = new Gson();
        // Writes all seventeen fields, private ones included, under their field names. Passing
        // this string back to the String constructor rebuilds an object with the same values.
        return gson.toJson(this);
    }

    /**
     * Assigns every field in parameter order. Both the private constructor and the JSON
     * constructor depend on it. A new field must be added here and at both call sites, or the JSON
     * constructor will leave it at its default even when the blob has it.
     */
    private void setPrivates(short calibrationType, 
                             boolean isCalibrated,
                             int rotationScale, 
                             int localMultiplierScale, 
                             int hostMultiplierScale, 
                             int rotationSINScaled, 
                             int rotationCOSScaled, 
                             int localWidthCalibrated, 
                             int localHeightCalibrated, 
                             int localXMultiplierScaled, 
                             int localXOffset, 
                             int localYMultiplierScaled, 
                             int localYOffset, 
                             int hostXMultiplierScaled, 
                             int hostXOffset, 
                             int hostYMultiplierScaled, 
                             int hostYOffset
                             )
    {
        this.calibrationType = calibrationType;
        this.isCalibrated = isCalibrated;
        this.rotationScale = rotationScale;
        this.localMultiplierScale = localMultiplierScale;
        this.hostMultiplierScale = hostMultiplierScale;
        this.rotationSINScaled = rotationSINScaled;
        this.rotationCOSScaled = rotationCOSScaled;
        this.localWidthCalibrated = localWidthCalibrated;
        this.localHeightCalibrated = localHeightCalibrated;
        this.localXMultiplierScaled = localXMultiplierScaled;
        this.localXOffset = localXOffset;
        this.localYMultiplierScaled = localYMultiplierScaled;
        this.localYOffset = localYOffset;
        this.hostXMultiplierScaled = hostXMultiplierScaled;
        this.hostXOffset = hostXOffset;
        this.hostYMultiplierScaled = hostYMultiplierScaled;
        this.hostYOffset = hostYOffset;
    }

    /**
     * Builds a human-readable dump with one labelled line per field, each read through its getter.
     * It is meant for logging and is not the JSON form.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("DeviceStatus:\n");
        // Labels are right-aligned to a common width so that the values line up in a column.
        sb.append("           calibrationType: ").append(this.getCalibrationType()).append('\n');
        sb.append("              isCalibrated: ").append(this.isCalibrated()).append('\n');
        sb.append("             rotationScale: ").append(this.getRotationScale()).append('\n');
        sb.append("      localMultiplierScale: ").append(this.getLocalMultiplierScale()).append('\n');
        sb.append("       hostMultiplierScale: ").append(this.getHostMultiplierScale()).append('\n');
        sb.append("         rotationSINScaled: ").append(this.getRotationSINScaled()).append('\n');
        sb.append("         rotationCOSScaled: ").append(this.getRotationCOSScaled()).append('\n');
        sb.append("      localWidthCalibrated: ").append(this.getLocalWidthCalibrated()).append('\n');
        sb.append("     localHeightCalibrated: ").append(this.getLocalHeightCalibrated()).append('\n');
        sb.append("    localXMultiplierScaled: ").append(this.getLocalXMultiplierScaled()).append('\n');
        sb.append("              localXOffset: ").append(this.getLocalXOffset()).append('\n');
        sb.append("    localYMultiplierScaled: ").append(this.getLocalYMultiplierScaled()).append('\n');
        sb.append("              localYOffset: ").append(this.getLocalYOffset()).append('\n');
        sb.append("     hostXMultiplierScaled: ").append(this.getHostXMultiplierScaled()).append('\n');
        sb.append("               hostXOffset: ").append(this.getHostXOffset()).append('\n');
        sb.append("     hostYMultiplierScaled: ").append(this.getHostYMultiplierScaled()).append('\n');
        sb.append("               hostYOffset: ").append(this.getHostYOffset()).append('\n');

        return sb.toString();
    }

    public short getCalibrationType()
    {
        return calibrationType;
    }

    /**
     * None of the setters check ranges, and none of them touch the calibrated flag.
     */
    public void setCalibrationType(short calibrationType)
    {
        this.calibrationType = calibrationType;
    }

    /**
     * A boolean getter named like the field. Gson ignores it and reads the isCalibrated field
     * directly.
     */
    public boolean isCalibrated()
    {
        return isCalibrated;
    }

    public int getRotationScale()
    {
        return rotationScale;
    }

    /**
     * Each setter replaces one value in place. Later getJSONCalibrationBlob and toString calls
     * show the new value.
     */
    public void setRotationScale(int rotationScale)
    {
        this.rotationScale = rotationScale;
    }

    public int getLocalMultiplierScale()
    {
        return localMultiplierScale;
    }

    public void setLocalMultiplierScale(int localMultiplierScale)
    {
        this.localMultiplierScale = localMultiplierScale;
    }

    public int getHostMultiplierScale()
    {
        return hostMultiplierScale;
    }

    public void setHostMultiplierScale(int hostMultiplierScale)
    {
        this.hostMultiplierScale = hostMultiplierScale;
    }

    public int getRotationSINScaled()
    {
        return rotationSINScaled;
    }

    public void setRotationSINScaled(int rotationSINScaled)
    {
        this.rotationSINScaled = rotationSINScaled;
    }

    public int getRotationCOSScaled()
    {
        return rotationCOSScaled;
    }

    public void setRotationCOSScaled(int rotationCOSScaled)
    {
        this.rotationCOSScaled = rotationCOSScaled;
    }

    /**
     * The calibrated width and height pair is read and written independently, with no link to the
     * multiplier or offset values.
     */
    public int getLocalWidthCalibrated()
    {
        return localWidthCalibrated;
    }

    public void setLocalWidthCalibrated(int localWidthCalibrated)
    {
        this.localWidthCalibrated = localWidthCalibrated;
    }

    public int getLocalHeightCalibrated()
    {
        return localHeightCalibrated;
    }

    public void setLocalHeightCalibrated(int localHeightCalibrated)
    {
        this.localHeightCalibrated = localHeightCalibrated;
    }

    public long getLocalXMultiplierScaled()
    {
        return localXMultiplierScaled;
    }

    public void setLocalXMultiplierScaled(int localXMultiplierScaled)
    {
        this.localXMultiplierScaled = localXMultiplierScaled;
    }

    /**
     * The offset and multiplier accessors for local X and Y follow the same plain get/set pattern
     * as the rest of the fields.
     */
    public int getLocalXOffset()
    {
        return localXOffset;
    }

    public void setLocalXOffset(int localXOffset)
    {
        this.localXOffset = localXOffset;
    }

    public int getLocalYMultiplierScaled()
    {
        return localYMultiplierScaled;
    }

    public void setLocalYMultiplierScaled(int localYMultiplierScaled)
    {
        this.localYMultiplierScaled = localYMultiplierScaled;
    }

    public int getLocalYOffset()
    {
        return localYOffset;
    }

    public void setLocalYOffset(int localYOffset)
    {
        this.localYOffset = localYOffset;
    }

    /**
     * The host X/Y multiplier and offset accessors cover the last four fields that setPrivates
     * assigns and that toString prints.
     */
    public int getHostXMultiplierScaled()
    {
        return hostXMultiplierScaled;
    }

    public void setHostXMultiplierScaled(int hostXMultiplierScaled)
    {
        this.hostXMultiplierScaled = hostXMultiplierScaled;
    }

    public int getHostXOffset()
    {
        return hostXOffset;
    }

    public void setHostXOffset(int hostXOffset)
    {
        this.hostXOffset = hostXOffset;
    }

    public int getHostYMultiplierScaled()
    {
        return hostYMultiplierScaled;
    }

    public void setHostYMultiplierScaled(int hostYMultiplierScaled)
    {
        this.hostYMultiplierScaled = hostYMultiplierScaled;
    }

    public int getHostYOffset()
    {
        return hostYOffset;
    }

    /**
     * hostYOffset is the final parameter of setPrivates. Changing the parameter order there must
     * be matched at both constructor call sites, since every field is an int and a swap would
     * still compile.
     */
    public void setHostYOffset(int hostYOffset)
    {
        this.hostYOffset = hostYOffset;
    }
}
