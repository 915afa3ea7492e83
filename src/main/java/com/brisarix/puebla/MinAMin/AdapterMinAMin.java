/*
 * Builds a four-page pager for one match ParseObject. The constructor creates a FragmentNarracion,
 * FragmentAlineacion, FragmentEstadisticasMinAMin and FragmentGalerias up front, passing each the
 * same object, and the pager reads them back by page index.
 */
package com.brisarix.puebla.MinAMin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brisarix.puebla.MinAMin.Alineacion.FragmentAlineacion;
import com.brisarix.puebla.MinAMin.Estadisticas.FragmentEstadisticasMinAMin;
import com.brisarix.puebla.MinAMin.Galerias.FragmentGalerias;
import com.brisarix.puebla.MinAMin.Narracion.FragmentNarracion;
import com.parse.ParseObject;

public class AdapterMinAMin extends FragmentPagerAdapter
{

    /**
     * Page order is set by the constructor, indexes 0 to 3. getCount reports the array's 4 slots,
     * so position stays in that range.
     */
    private Fragment [] fragmentArray = new Fragment[4];

    public AdapterMinAMin(FragmentManager fm, ParseObject obj)
    {
        super(fm);
        fragmentArray[0] = new FragmentNarracion(obj);
        fragmentArray[1] = new FragmentAlineacion(obj);
        fragmentArray[2] = new FragmentEstadisticasMinAMin(obj);
        fragmentArray[3] = new FragmentGalerias(obj);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragmentArray[position];
    }

    @Override
    public int getCount() {

        return fragmentArray.length;
    }

}
