declare namespace db="java:org.talend.transform.runtime.lib.DatabaseSupport";
<items><item>{db:lookup("nodb", "select 1", (), ())}</item></items>
