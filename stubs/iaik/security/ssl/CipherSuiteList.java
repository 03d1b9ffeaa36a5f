// Stand-in for the SSL toolkit's list of cipher suites (that toolkit can't be had).
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

public class CipherSuiteList
{
    private final List<CipherSuite> suites_ = new ArrayList<>();

    public void add(CipherSuite suite)
    {
        suites_.add(suite);
    }

    public boolean contains(CipherSuite suite)
    {
        return suites_.contains(suite);
    }

    String[] getNames()
    {
        String[] names = new String[suites_.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = suites_.get(i).getName();
        return names;
    }
}
