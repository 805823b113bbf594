declare copy-namespaces no-preserve, inherit;
element {node-name(/*)} {/*/*}
