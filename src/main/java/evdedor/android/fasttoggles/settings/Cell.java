/*
 * Serializable row and column pair; toString gives, e.g., "row = 2, col = 3".
 */
package evdedor.android.fasttoggles.settings;

import java.io.Serializable;

public class Cell implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored forms readable as long as the fields are compatible.
     */
    private static final long serialVersionUID = -7904768480775531395L;
    
    public Integer row;
    public Integer col;
    
    public Cell(int row, int col)
    {
        this.col = col;
        this.row = row;
    }
    
    @Override
    public String toString()
    {
        return "row = " + row + ", col = " + col;
    }

}
