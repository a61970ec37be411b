package lanratia.lapaapp;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 
 * @Description Http通信执行类
 */
@Deprecated
public interface HttpExecutor
{
    //执行请求任务
    HttpResponse execute( HttpCall request, Map<String, String> headers );

}
