/*
 * Converts IWIR loop elements into an AGWL LoopElements map keyed by name, with one entry per
 * element in list order. An empty list gives an empty map.
 */
package org.telnovel.fgi.iwir2agwl.port;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.LoopElements;
import org.telnovel.fgi.iwir.LoopElement;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

public class LoopElementsCompiler {

    private LoopElementsCompiler() {
    }

    /**
     * Generates AGWL from the given IWIR LoopElements
     *
     * @param _elems IWIR LoopElements
     * @return AGWL LoopElements
     */
    public static LoopElements compile(IWIRCompilerIns compiler, List<LoopElement> _elems) {
        LoopElements res = new LoopElements();

        for (LoopElement _le : _elems) {
            String name = Port.getID(_le);
            // For a LoopElement, Port.getType compiles the concrete type of the port's declared
            // type rather than the declared type itself.
            String type = Port.getType(_le);
            String source = Port.getOrigin(compiler, _le);
            CGWDConstraints constraints = ConstraintsCompiler.compile(
                    compiler,
                    _le.getConstraints());
            CGWDProperties properties = PropertiesCompiler.compile(
                    compiler,
                    _le.getProperties());

            org.askalon.agwl.cgwd.dataport.LoopElement le = new org.askalon.agwl.cgwd.dataport.LoopElement();
            le.setName(name);
            le.setType(type);
            // The origin resolved by Port.getOrigin is stored as the element's collection, because
            // the AGWL loop element has a collection setter rather than a source setter.
            le.setCollection(source);
            le.setConstraints(constraints);
            le.setProperties(properties);

            res.put(name, le);
        }

        return res;
    }
}
