import java.io.File;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Runs a map from the classpath on an input file, writes the output file and prints the status:
 * java -cp "target/classes:target/dependency/*:examples" examples/RunMap.java example orders2items examples/orders.xml items.xml
 */
public class RunMap {
    public static void main(String[] args) {
        MapExecutor executor = MapExecutorFactory.get(false);
        MapLocation map = new MapLocation(args[0], args[1]);
        executor.setUp(map);
        MapExecutionCommand command = executor.createMapExecutionCommand(map);
        command.setSource(new StreamSource(new File(args[2])));
        command.setResult(new StreamResult(new File(args[3])));
        MapExecutionStatus status = command.execute();
        System.out.println(status);
        executor.cleanUp();
    }
}
