/*
 * Holds one measured timber entry for reports as public fields: dimensions, count, volume,
 * grading, tag, comment and volume standard, with measurements kept as strings. A copy constructor
 * duplicates every field.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

public class TimberItem {

    // id
    public String 	m_id;
    // diameter
    public String 	m_diameter;
    // bark thickness
    public String 	m_bark = "";
    // length
    public String 	m_length;
    // circumference
    public String 	m_circumference = "";
    // width
    public String m_width = "";
    // thickness
    public String m_thickness = "";
    // m_count
    public int m_count = 1;
    // volume
    public String 	m_volume;
    // assortiment
    public String 	m_assortiment = "";

    // quality
    public String 	m_quality;
    // wood species
    public String 	m_species;

    // tag
    public String m_tag = "";
    // comment
    public String m_comment = "";
    // volume standard
    public VolumeCalculator.VolumeStandard m_standard = VolumeCalculator.VolumeStandard.NOT_DEFINED;
    // relative volume removal
    public String m_volumeRemovalRelative = "";


    /**
     * Leaves m_id, m_diameter, m_length, m_volume, m_quality and m_species null, while the other
     * text fields start empty, m_count starts at 1 and m_standard at NOT_DEFINED.
     */
    public TimberItem()
    {
    }
    /**
     * Copies field by field. Sharing the String references and the enum value is enough because
     * both are immutable, so reassigning a field on one item later does not change the other.
     */
    public TimberItem(TimberItem fromTile)
    {
        m_id = fromTile.m_id;
        m_diameter = fromTile.m_diameter;
        m_bark = fromTile.m_bark;
        m_length = fromTile.m_length;
        m_circumference = fromTile.m_circumference;
        m_width = fromTile.m_width;
        m_thickness = fromTile.m_thickness;
        m_count = fromTile.m_count;
        m_volume = fromTile.m_volume;

        m_assortiment = fromTile.m_assortiment;
        m_quality = fromTile.m_quality;
        m_species = fromTile.m_species;

        m_tag = fromTile.m_tag;
        m_comment = fromTile.m_comment;
        m_standard = fromTile.m_standard;
        m_volumeRemovalRelative = fromTile.m_volumeRemovalRelative;
    }
}
