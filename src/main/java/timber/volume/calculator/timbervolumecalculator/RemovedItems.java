/*
 * Holds a counted number and a volume, both starting at zero.
 */
package timber.volume.calculator.timbervolumecalculator;

public class RemovedItems
{
    public RemovedItems(){
        num = 0;
        vol = 0.0;
    }

    int num;
    double vol;
}
